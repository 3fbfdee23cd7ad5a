/*
 * Handles the panel's answer to a save made from the search tab. OkHttp calls onFailure or
 * onResponse, and every path ends in a toast on the fragment's MainActivity. A body that parses as
 * a Res with success shows the success toast and posts FragmentActionRunnable with 4 to the UI
 * thread. A failed call, an unsuccessful answer or an unreadable body shows the search_desc5 error
 * instead.
 */
package responses

import android.widget.Button
import app.callbacks.FragmentActionRunnable
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Answer to a save; kind 14: a site saved from the search tab's dialog, whose lists are then fetched again. */
class SaveResponseCallback(private val kind: Int, private val fragment: SearchFragment, private val button: Button?) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        (fragment.activity as MainActivity?)?.showToaskError(fragment.getString(R.string.search_desc5))
    }

    override fun onResponse(call: Call, response: Response) {
        // A detached fragment has no activity, so the answer is dropped without any toast.
        val activity = fragment.activity as MainActivity? ?: return
        try {
            val res = JsonHelper.gson.fromJson(response.body.string(), Res::class.java)
            if (res.success) {
                activity.showToaskSuccess(String.format(fragment.getString(R.string.search_desc3), fragment.getString(R.string.type_favorite)))
                // OkHttp runs this callback on its own dispatcher thread, so the fragment work is
                // posted to the UI thread.
                activity.runOnUiThread(FragmentActionRunnable(fragment, 4))
            } else {
                activity.showToaskError(fragment.getString(R.string.search_desc5))
            }
        } catch (e: Exception) {
            // An unreadable body or a JSON parse error ends here and is reported the same way as a
            // refused save.
            activity.showToaskError(fragment.getString(R.string.search_desc5))
        }
    }
}
