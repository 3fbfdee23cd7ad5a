/*
 * Handles OkHttp responses for the invite screen's detail, order and submit requests, with action
 * choosing the branch. Action 0 closes the body and reruns the loaders; 1 stores the detail
 * payload and then loads details; 2 decodes into Res, stores the order data and loads orders when
 * success is true; any other value shows a non-empty ResultVo message as an error toast and
 * otherwise posts HomeRefreshTask action 10. Stored payloads go to MainActivity.updateXbData as
 * re-serialised JSON under "home_<prefix>detail" or "home_<prefix>order". Each UI step is posted
 * through runOnUiThread, and a parse error shows the data-exception toast if the fragment still
 * has an activity.
 */
package app.home

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonHelper
import java.io.IOException

// action selects which request this callback handles
class DetailResponseCallback(@JvmField val fragment: InviteFragment, private val action: Int) : Callback {
    /**
     * Action 0 drops failures silently; every other action only prints the stack trace.
     */
    override fun onFailure(call: Call, e: IOException) {
        when (action) {
            0 -> return
            1 -> e.printStackTrace()
            else -> e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        when (action) {
            // The body is closed unread; the response only triggers a rerun of the loaders on
            // the UI thread.
            0 -> {
                response.close()
                val main = fragment.activity as MainActivity?
                if (main != null) {
                    main.runOnUiThread(HomeRefreshTask(fragment, 1))
                }
            }
            1 -> {
                // The body is read outside the try, so the catch below covers only decoding and
                // storing, not reading.
                val str = response.body.string()
                System.err.println("===onResponse\n" + str)
                try {
                    val parseObject = JsonHelper.gson.fromJson(str, ResultVo::class.java)
                    // A null or empty message is success; otherwise nothing is stored, no refresh
                    // is posted and no toast appears.
                    if (parseObject.message == null || parseObject.message.length == 0) {
                        val main = fragment.activity as MainActivity?
                        if (main != null) {
                            val s1 = String.format("home_%sdetail", fragment.prefix)
                            val s3 = JsonHelper.gson.toJson(parseObject.data)
                            main.updateXbData(s1, s3)
                        }

                        val main2 = fragment.activity as MainActivity?
                        if (main2 != null) {
                            // HomeRefreshTask action 2 calls loadDetails, so the view is reloaded
                            // only after the new detail JSON has been stored.
                            main2.runOnUiThread(HomeRefreshTask(fragment, 2))
                        }
                    }
                } catch (e: Exception) {
                    val main3 = fragment.activity as MainActivity?
                    if (main3 != null) {
                        main3.showToaskError(fragment.getString(R.string.data_exception))
                    }
                }
            }
            2 -> {
                val str2 = response.body.string()
                System.err.println("===onResponse\n" + str2)
                try {
                    // This branch decodes into Res and checks its success flag instead of
                    // ResultVo's message; a false success is ignored with no toast.
                    val res = JsonHelper.gson.fromJson(str2, Res::class.java)

                    if (res.success) {
                        val main = fragment.activity as MainActivity?
                        if (main != null) {
                            val s1 = String.format("home_%sorder", fragment.prefix)
                            val s3 = JsonHelper.gson.toJson(res.data)
                            main.updateXbData(s1, s3)
                        }
                        val main2 = fragment.activity as MainActivity?
                        if (main2 != null) {
                            main2.runOnUiThread(HomeRefreshTask(fragment, 4))
                        }
                    }
                } catch (e: Exception) {
                    val main3 = fragment.activity as MainActivity?
                    if (main3 != null) {
                        main3.showToaskError(fragment.getString(R.string.data_exception))
                    }
                }
            }
            else -> {
                val str3 = response.body.string()
                System.err.println("===onResponse\n" + str3)
                try {
                    val parseObject = JsonHelper.gson.fromJson(str3, ResultVo::class.java)
                    // Here a non-empty message is the failure signal: it becomes the toast text
                    // and the early return skips the refresh.
                    if (parseObject.message != null && parseObject.message.length != 0) {
                        val main = fragment.activity as MainActivity?
                        if (main != null) {
                            main.showToaskError(parseObject.message)
                        }
                        return
                    }
                    val main2 = fragment.activity as MainActivity?
                    if (main2 != null) {
                        // HomeRefreshTask has no branch for 10, so its else branch runs and calls
                        // copyInviteUrl.
                        main2.runOnUiThread(HomeRefreshTask(fragment, 10))
                    }
                } catch (e: Exception) {
                    val main3 = fragment.activity as MainActivity?
                    if (main3 != null) {
                        main3.showToaskError(fragment.getString(R.string.data_exception))
                    }
                }
            }
        }
    }

}
