/*
 * Clears the fragment's pending-request flag on every outcome. On success it stores the returned
 * data and redraws on the UI thread.
 */
package callbacks

import app.callbacks.FragmentActionRunnable
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** The search records the panel sets up for the account (kind 7): kept as "searchs" and redrawn; the next request may go. */
class RequestCallback(private val kind: Int, private val fragment: SearchFragment) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        // Clearing the flag on failure lets the next request go instead of blocking forever.
        fragment.loginRequested = false
    }

    override fun onResponse(call: Call, response: Response) {
        // The flag is cleared before parsing, so a malformed body still releases it.
        fragment.loginRequested = false
        try {
            val res = JsonHelper.gson.fromJson(response.body.string(), Res::class.java)
            val activity = fragment.activity as MainActivity?
            if (res.success && activity != null) {
                // The data is serialized back to JSON and stored under "home_searchs" before the
                // redraw reads it.
                activity.updateXbData("home_searchs", JsonHelper.gson.toJson(res.data))
                // FragmentActionRunnable mode 2 runs on the UI thread after the data is stored.
                activity.runOnUiThread(FragmentActionRunnable(fragment, 2))
            }
        } catch (e: Exception) {
            // Parse errors are printed and swallowed, so stored data stays unchanged.
            e.printStackTrace()
        }
    }
}
