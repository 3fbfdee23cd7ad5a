/*
 * Takes the panel's list of search records from OkHttp and stores the data under home_searchs. It
 * then posts two runnables to the UI thread: first FragmentActionRunnable with the caller's kind,
 * then ScrollRunnable, told whether the list is empty. A failed call or an unsuccessful answer
 * leaves the stored list as it was.
 */
package sync

import app.callbacks.FragmentActionRunnable
import app.callbacks.ScrollRunnable
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * The panel's search records: kept as "searchs" and redrawn (FragmentActionRunnable 2). An empty list
 * asks the panel to set up the defaults (ScrollRunnable 0).
 */
class SyncCallback(private val fragment: SearchFragment, private val force: Boolean, private val kind: Int) : Callback {
    override fun onFailure(call: Call, e: IOException) = e.printStackTrace()

    override fun onResponse(call: Call, response: Response) {
        try {
            val res = JsonHelper.gson.fromJson(response.body.string(), Res::class.java)
            // An unsuccessful answer returns before the activity is looked up, so nothing is
            // stored or redrawn.
            if (!res.success) return
            val activity = fragment.activity as MainActivity? ?: return
            activity.updateXbData("home_searchs", JsonHelper.gson.toJson(res.data))
            activity.runOnUiThread(FragmentActionRunnable(fragment, kind))
            // A null data counts as empty. If data is not a list, the cast throws after the store
            // and the first runnable have already happened.
            activity.runOnUiThread(ScrollRunnable((res.data as List<*>?).isNullOrEmpty(), fragment, 0))
        } catch (e: Exception) {
            // Parse errors and the cast failure above are only printed.
            e.printStackTrace()
        }
    }
}
