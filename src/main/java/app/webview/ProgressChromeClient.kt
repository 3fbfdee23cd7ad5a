/*
 * Mirrors WebView load progress (0 to 100) in the activity's progress bar, hiding it only at
 * exactly 100 and showing it for every other value.
 */
package app.webview

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.xb.xboardnext.ui.search.WebActivity

class ProgressChromeClient(private val activity: WebActivity) : WebChromeClient() {
    override fun onProgressChanged(
        view: WebView?,
        newProgress: Int
    ) {
        activity.progressBar.progress = newProgress
        if (newProgress == 100) {
            activity.progressBar.visibility = View.GONE
        } else {
            activity.progressBar.visibility = View.VISIBLE
        }
    }
}
