/*
 * Handles the answer to saving a coupon. It parses the body, then shows a success or error toast
 * on the UI thread.
 */
package callbacks

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.web.JsonHelper
import notice.NoticeHolder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Index 15: the answer to saving a coupon from a notice; the panel's message is shown. */
class IndexedCallback(private val index: Int, private val holder: NoticeHolder) : Callback {
    override fun onFailure(call: Call, e: IOException) = e.printStackTrace()

    override fun onResponse(call: Call, response: Response) {
        val res = JsonHelper.toMap(response.body.string())
        // If the holder has detached from its activity, the answer is dropped.
        val activity = holder.activity as MainActivity? ?: return
        activity.runOnUiThread {
            // Only a JSON true counts as success; any other value shows the panel's message.
            if (res["success"] == true) activity.showToaskSuccess("领取成功") else activity.showToaskError(res["message"].toString())
        }
    }
}
