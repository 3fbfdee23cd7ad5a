/*
 * Handles page-load events for a settings WebView. It reveals the view when a page finishes, turns
 * a main-frame error into a tap-to-reload message and sets errFlag, and hands payment-app and
 * intent links to other apps instead of loading them. errFlag is a mutable holder, so a
 * SettingWebChromeClient given the same holder keeps its overlay up after an error.
 */
package io.nekohasekai.sfa.ui.shared

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class SettingWebViewClient(
    private val webView: WebView,
    private val ss: Boolean,
    private val webviewLoading: RelativeLayout?,
    private val outerImageView: ImageView?,
    private val loadingText: TextView?,
    private val errFlag: Ref.BooleanRef,
    private val name: String
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        System.err.println("=========2、页面加载完成 " + url)
        webView.visibility = View.VISIBLE
        if (ss) {
            webviewLoading?.visibility = View.GONE
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        System.err.println("=========1、页面加载开始 " + url)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // Returning the default result lets the WebView fetch every request itself.
        return super.shouldInterceptRequest(view, request)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        outerImageView?.clearAnimation()
        // Only a failed main-frame load counts as a page failure, and the overlay stays up with
        // the error text. Errors on sub-resources just hide the overlay and show the view under
        // the same rule as the progress handler.
        if (request != null && request.isForMainFrame) {
            System.err.println("=========页面加载失败: 网络异常 " + request.url)
            loadingText?.text = "网络异常：点击重新加载";
            errFlag.element = true
        } else {
            webviewLoading?.visibility = View.GONE
            if (!name.isBlank() || ss) {
                webView.visibility = View.VISIBLE
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        System.err.println("=========3、重载 Url reload " + request?.url)
        try {
            val url = "${request?.url}"
            if (url.startsWith("weixin://") ||
                url.startsWith("alipays://") ||
                url.startsWith("alipay://") ||
                url.startsWith("gcash://") ||
                url.startsWith("intent://") ||
                url.contains("open.weixin.qq.com")
            ) {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                view!!.context.startActivity(intent)
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return true;
        }
        // Ordinary web URLs stay in the WebView.
        return super.shouldOverrideUrlLoading(view, request)
    }
}
