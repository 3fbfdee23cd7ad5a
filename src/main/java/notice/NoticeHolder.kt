/*
 * Shows the stored notice: its title and HTML come from home data, and after the page loads a
 * script hands the page's coupon value to WebValueCallback.
 */
package notice

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import io.nekohasekai.sfa.ui.shared.WebValueCallback

/** A notice's detail: its title and content; a coupon the content offers is saved to the account. */
class NoticeHolder : Fragment(R.layout.fragment_notice) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show()

    override fun onHiddenChanged(hidden: Boolean) {
        // Refreshes on every reshow, since the same instance is reused for each notice.
        if (!hidden) show()
    }

    private fun show() {
        val view = view ?: return
        val main = activity as MainActivity? ?: return
        view.findViewById<TextView>(R.id.notice_title).text = main.getXbData("FF_my_msg1_title")
        val web = view.findViewById<WebView>(R.id.notice_web)
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            // The result arrives JSON-encoded, for example as a quoted empty string when the page
            // defines no coupon.
            override fun onPageFinished(v: WebView, url: String?) =
                v.evaluateJavascript("typeof coupon == 'undefined' ? '' : coupon", WebValueCallback(1, this@NoticeHolder))
        }
        // Using the panel URL as the base lets relative links and resources in the notice resolve.
        web.loadDataWithBaseURL(main.url, main.getXbData("FF_my_msg1") ?: "", "text/html", "utf-8", null)
    }
}
