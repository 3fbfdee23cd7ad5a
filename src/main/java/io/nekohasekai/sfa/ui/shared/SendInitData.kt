/*
 * Its caller, evaluateJavaScript, runs it on the IO dispatcher, so the blocking sleep stays off
 * the main thread.
 */
package io.nekohasekai.sfa.ui.shared

import android.webkit.WebView
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Blocks the calling thread for one second, then hands msg to the page's window.initData.
 */
suspend fun sendInitData(activity: AbstractActivity<*>, webview: WebView, msg: String) {
    TimeUnit.SECONDS.sleep(1);
    // WebView calls must run on the main thread.
    activity.runOnUiThread {
        // Passed as a quoted JS string literal so the data cannot escape the call
        webview.evaluateJavascript("window.initData(" + JSONObject.quote(msg) + ")", null)
    }
}
