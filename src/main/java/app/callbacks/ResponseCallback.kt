/*
 * Handles OkHttp replies for three requests made by the user fragment, picked by mode. Failures
 * are only printed. On success, each mode reads the body once as text and prints the time since
 * startTime to standard error. It then hands the raw text to a UI runnable, caches the user info
 * and refreshes the fragment, or applies new server addresses to the activity. Work that needs the
 * activity is skipped once the fragment has no activity.
 */
package app.callbacks

import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import runnables.UiRunnable
import java.io.IOException
import java.util.Date

/**
 * 请求回调返回
 */
class ResponseCallback(
    private val startTime: Long,
    private val fragment: MyFragment,
    private val mode: Int,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        when (mode) {
            0 -> e.printStackTrace()

            1 -> e.printStackTrace()

            else -> e.printStackTrace()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        when (mode) {
            0 -> {
                // The body can be read only once, and a null body throws here.
                val data = response.body!!.string()
                System.err.println("===onResponse = " + (Date().time - startTime))
                (fragment.activity as MainActivity?)?.runOnUiThread(UiRunnable(9, data, fragment))
            }

            1 -> {
                val data = response.body!!.string()
                System.err.println("===onResponse = " + (Date().time - startTime))
                try {
                    // Only a reply containing "email" is treated as user info. Its data field is
                    // saved as JSON under home_info, home_xiao becomes "Y" when auto_renewal
                    // appears, and a parse error shows a network failure toast.
                    if (data.indexOf("email") > -1) {
                        val objectMap: MutableMap<String, Any> =
                            Gson().fromJson(data, ObjectMapCacheTypeToken().type)
                        (fragment.activity as MainActivity?)?.updateXbData("home_xiao", "")
                        if (data.indexOf("auto_renewal") > -1) {
                            (fragment.activity as MainActivity?)?.updateXbData("home_xiao", "Y")
                        }
                        (fragment.activity as MainActivity?)?.updateXbData(
                            "home_info", Gson().toJson(objectMap["data"])
                        )
                        (fragment.activity as MainActivity?)?.runOnUiThread(
                            MyFragmentActionRunnable(fragment, 1)
                        )
                    }
                } catch (e: java.lang.Exception) {
                    (fragment.activity as MainActivity?)?.showToaskError(fragment.getString(R.string.network_data_failed))
                }
            }

            else -> {
                val data = response.body!!.string()
                System.err.println("===onResponse = " + (Date().time - startTime))
                try {
                    if (data.indexOf("webServer") > -1) {
                        val gs: Gson = JsonHelper.gson
                        val serverData: Res = gs.fromJson(data, Res::class.java)
                        val serverObjectMap = JsonHelper.toMap(gs.toJson(serverData.data))
                        // Only string values for webServer and confServer go through V_2.e; values
                        // of other types pass on unchanged.
                        if (serverObjectMap["webServer"] is String) {
                            serverObjectMap["webServer"] = app.util.V_2.e(
                                serverObjectMap["webServer"].toString()
                            )
                        }
                        if (serverObjectMap["confServer"] is String) {
                            serverObjectMap["confServer"] = app.util.V_2.e(
                                serverObjectMap["confServer"].toString()
                            )
                        }
                        // The activity gets its XBOARD_URLS as text together with the rebuilt map
                        // as JSON. Any exception before this point ends the handling without this
                        // call.
                        if (fragment.activity as MainActivity? != null) {
                            (fragment.activity as MainActivity?)?.initUrl(
                                java.lang.String.valueOf((fragment.activity as MainActivity?)?.XBOARD_URLS),
                                gs.toJson(serverObjectMap)
                            )
                        }
                    }
                } catch (ex: java.lang.Exception) {

                }
            }
        }
    }

}
