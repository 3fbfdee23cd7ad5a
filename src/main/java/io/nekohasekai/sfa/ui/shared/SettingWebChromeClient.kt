/*
 * Drives the loading overlay from page-load progress. Below 100 it shows the overlay with loading
 * text and a spinning image. At 100 it hides the overlay and reveals the WebView, unless errFlag
 * marks a failed load.
 */
package io.nekohasekai.sfa.ui.shared

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import io.nekohasekai.sfa.R
import kotlin.jvm.internal.Ref

class SettingWebChromeClient(
    private val errFlag: Ref.BooleanRef,
    private val name: String,
    private val webviewLoading: RelativeLayout?,
    private val ss: Boolean,
    private val webView: WebView,
    private val activity: AbstractActivity<*>,
    private val loadingText: TextView?,
    private val outerImageView: ImageView?
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (newProgress == 100) {
            // The "open_search" page hides the overlay even after an error. Resetting errFlag lets
            // the next load finish normally.
            if (!errFlag.element || name == "open_search") {
                webviewLoading?.visibility = View.GONE
                if (!name.isBlank() || ss) {
                    webView.visibility = View.VISIBLE
                }
                errFlag.element = false
            }
        } else {
            // Only an explicit false entry in openFrag shows the overlay; a missing key gives null
            // and skips it.
            if (activity.openFrag[name] == false) {
                webviewLoading?.visibility = View.VISIBLE
                loadingText?.text = activity.getString(R.string.home_loading)
                outerImageView?.startAnimation(activity.rotateAnimation)
            }
        }
    }
}
