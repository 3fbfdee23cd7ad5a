/*
 * Handles OkHttp responses for two home-screen requests, with action choosing the branch: 0 stores
 * the config payload, 1 stores the invite payload and then refreshes the invite view, and any
 * other value discards the body and reruns the fragment's loaders. Each parsing branch reads the
 * body as text, decodes it with the shared Gson into ResultVo, re-serialises its data field to
 * JSON and hands that to MainActivity.updateXbData under a key built from the fragment's prefix.
 * UI work is posted back through runOnUiThread as a HomeRefreshTask. A parse error shows the
 * data-exception toast only while the fragment still has an activity.
 */
package app.home

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonHelper
import java.io.IOException

// action selects which request this callback handles
class ConfigResponseCallback(@JvmField val fragment: InviteFragment, private val action: Int) : Callback {
    /**
     * Failures are only printed for actions 0 and 1; any other action ignores them, and none of
     * them give UI feedback.
     */
    override fun onFailure(call: Call, e: IOException) {
        when (action) {
            0 -> e.printStackTrace()
            1 -> e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        when (action) {
            0 -> {
                val string = response.body.string()
                System.err.println("===onResponse\n$string")
                try {
                    val parseObject = JsonHelper.gson.fromJson(string, ResultVo::class.java)

                    // Only an absent or empty message counts as success; a non-empty message drops
                    // the payload without showing any toast.
                    if (parseObject.message == null || parseObject.message.length == 0) {
                        val main = fragment.activity as MainActivity?
                        if (main != null) {
                            // With prefix "a" the key is "home_aconfig"; the invite branch below
                            // builds "home_ainvite" the same way.
                            val s1 = String.format("home_%sconfig", fragment.prefix)
                            val s3 = JsonHelper.gson.toJson(parseObject.data)
                            main.updateXbData(s1, s3)
                        }
                    }
                } catch (e: Exception) {
                    val main = fragment.activity as MainActivity?
                    if (main != null) {
                        main.showToaskError(fragment.getString(R.string.data_exception))
                    }
                }
            }
            1 -> {
                val str2 = response.body.string()
                System.err.println("===onResponse\n$str2")
                try {
                    val parseObject = JsonHelper.gson.fromJson(str2, ResultVo::class.java)

                    // Unlike action 0, the invite payload is stored without checking message, and
                    // the refresh (HomeRefreshTask action 3, which calls refreshInvite) is posted
                    // whenever an activity is present.
                    val main = fragment.activity as MainActivity?
                    if (main != null) {
                        val s1 = String.format("home_%sinvite", fragment.prefix)
                        val s3 = JsonHelper.gson.toJson(parseObject.data)
                        main.updateXbData(s1, s3)
                    }
                    val main2 = fragment.activity as MainActivity?
                    if (main2 != null) {
                        main2.runOnUiThread(HomeRefreshTask(fragment, 3))
                    }
                } catch (e: Exception) {
                    val main3 = fragment.activity as MainActivity?
                    if (main3 != null) {
                        main3.showToaskError(fragment.getString(R.string.data_exception))
                    }
                }
            }
            else -> {
                // The body is closed unread; only the loaders rerun.
                response.close()
                val main = fragment.activity as MainActivity?
                if (main != null) {
                    main.runOnUiThread(HomeRefreshTask(fragment, 5))
                }
            }
        }
    }

}
