/*
 * OkHttp callback whose behaviour depends on op: 0 fetches home ad data and any other value saves
 * a favorite. On a successful Res reply, mode 0 stores the data under "home_ad" and the other mode
 * shows a success toast. Both then ask the fragment to refresh by running a FragmentActionRunnable
 * on the UI thread, with action 1 or 4 respectively.
 */
package app.callbacks

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class SearchRequestCallback(private val fragment: SearchFragment, val op: Int) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        when (op) {
            0 -> {
                // A failed ad load is silent; it shows only in the log.
                e.printStackTrace()
            }
            else -> {
                e.printStackTrace()
                (fragment.activity as MainActivity?)?.showToaskError(
                    String.format(
                        fragment.getString(R.string.search_desc1),
                        fragment.getString(R.string.type_favorite)
                    )
                )
            }
        }

    }

    override fun onResponse(call: Call, response: Response) {
        when (op) {
            0 -> {
                // The body can be read only once, and it is read outside the try, so an I/O error
                // here goes to OkHttp rather than to the catch.
                val result = response.body.string()
                System.err.println("===onResponse\n$result")
                try {
                    val resVo = JsonHelper.gson.fromJson(result, Res::class.java)
                    // A reply with success false changes nothing, and unparsable JSON is ignored.
                    if (resVo.success) {
                        (fragment.activity as MainActivity?)?.updateXbData("home_ad", JsonHelper.gson.toJson(resVo.data))
                        (fragment.activity as MainActivity?)?.runOnUiThread(
                            FragmentActionRunnable(
                                fragment,
                                1
                            )
                        )
                    }
                } catch (e: Exception) {
                }
            }
            else -> {
                val result = response.body.string()
                System.err.println("===onResponse\n$result")
                try {
                    val resVo = JsonHelper.gson.fromJson(result, Res::class.java)
                    // Unparsable JSON shows an error toast, but a parsed reply with success false
                    // shows nothing.
                    if (resVo.success) {
                        (fragment.activity as MainActivity?)?.showToaskSuccess(String.format(
                            fragment.getString(R.string.search_desc3),
                            fragment.getString(R.string.type_favorite)
                        ))
                        (fragment.activity as MainActivity?)?.runOnUiThread(
                            FragmentActionRunnable(
                                fragment,
                                4
                            )
                        )
                    }
                } catch (e: Exception) {
                    (fragment.activity as MainActivity?)?.showToaskError(fragment.getString(R.string.search_desc5))
                }
            }
        }
    }
}
