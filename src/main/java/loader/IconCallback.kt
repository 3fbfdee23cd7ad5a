/*
 * Runs on an OkHttp thread and hands its results to the UI thread; a failure marks the icon "/"
 * and shows the fallback.
 */
package loader

import android.util.Base64
import android.widget.ImageView
import app.callbacks.StringRef
import app.callbacks.ThumbnailTask
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.SearchVo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Turns a fetched icon into a data URI in ref.value and has ThumbnailTask show it on the UI thread. */
class IconCallback(
    private val host: String, private val ref: StringRef, private val fragment: SearchFragment,
    private val r: SearchVo, private val imgIcon: ImageView
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        r.ico = "/"
        fragment.activity?.runOnUiThread { fragment.showIconFallback(r, imgIcon) }
    }

    override fun onResponse(call: Call, response: Response) {
        // Without the header it assumes image/png; parameters after ";" are cut, so
        // "image/svg+xml; charset=utf-8" becomes "image/svg+xml".
        val type = response.header("Content-Type", "image/png")!!.substringBefore(";")
        val bytes = response.body.bytes()
        // A non-image body yields an empty string; NO_WRAP keeps the base64 on one line, as a data
        // URI needs.
        ref.value = if (type.startsWith("image")) "data:$type;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP) else ""
        fragment.activity?.runOnUiThread(ThumbnailTask(imgIcon, ref, response, r, host, fragment))
    }
}
