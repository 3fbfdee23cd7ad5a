/*
 * After each page finishes loading, the URL is shown in the address field and the page is fetched
 * again on the IO dispatcher to read its title and icon URL into a StringRef. The result is then
 * applied back on the main thread. Jsoup is tried first; if it throws, a raw byte read with a
 * title regex and the host's /favicon.ico fill in only the fields still blank. Applying renames
 * the searchVo, sets favorite state from FavoriteCache keyed by host, and hands the StringRef to
 * WebActivity.applyPageInfo. Link clicks drop non-http schemes, and while loginLaunched is set a
 * jump to another host opens a new WebActivity.
 */
package app.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import app.callbacks.StringRef
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.FavoriteCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import java.net.URL

class PageWebViewClient(
    private val activity: WebActivity
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        activity.etUrl.setText(url)
        // lifecycleScope launches on the main thread, so everything after withContext returns can
        // touch views directly, and the work stops when the activity's lifecycle ends.
        activity.lifecycleScope.launch {
            val stringRef_ = StringRef()

            // The page is fetched off the main thread; the result is applied back on it.
            withContext(Dispatchers.IO) {
                // Jsoup 解析标题和网标
                try {
                    val document = Jsoup.connect(url.toString()).get()

                    val title = document.title()
                    stringRef_.title = title

                    // Matches rel "icon" or "shortcut icon" in any letter case; only the first
                    // matching link is used.
                    val selectedElements = document.select("link[rel~=(?i)^(shortcut )?icon$]")
                    val favIcon = selectedElements.first()?.attr("href")?.let { iconUrl ->
                        if (!iconUrl.contains("data:image") && !iconUrl.startsWith("http")) URL(
                            URL(url), iconUrl
                        ).toString() else iconUrl
                    } ?: URL(URL(url), "/favicon.ico").toString()
                    stringRef_.icon = favIcon

                } catch (e: Exception) {
                    // fallback: 老方法
                    if (stringRef_.title.isBlank()) {
                        var title = ""
                        try {
                            val urlObj = URL(url.toString())
                            val bytes = urlObj.readBytes()
                            val str = String(bytes, Charsets.UTF_8)
                            // The lazy match takes the first title, DOT_MATCHES_ALL lets it span
                            // lines, and the tag is matched case-sensitively; with no match the
                            // title stays empty.
                            title = Regex("<title>(.*?)</title>", RegexOption.DOT_MATCHES_ALL)
                                .find(str)?.groupValues?.get(1) ?: ""
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                        stringRef_.title = title.toString()
                    }

                    if (stringRef_.icon.isBlank()) {
                        var icon = ""
                        try {
                            // If the page URL cannot be parsed, icon stays empty and the apply
                            // step below skips it.
                            icon = URL(URL(url.toString()), "/favicon.ico").toString()
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                        stringRef_.icon = icon
                    }
                }
            }

            // 最终应用
            try {
                stringRef_.error = ""

                // A blank title leaves the current name and indicator text unchanged.
                if (!stringRef_.title.isBlank()) {
                    activity.searchVo.name = stringRef_.title
                    activity.indicator.text = activity.searchVo.name
                }

                // With a blank icon neither the favorite state nor applyPageInfo is touched.
                if (!stringRef_.icon.isBlank()) {
                    if (FavoriteCache.cache.containsKey(activity.searchVo.host)) {
                        val host = activity.searchVo.host
                        // A cached entry whose value is null still takes this branch but leaves
                        // the favorite button as it is.
                        val search = FavoriteCache.cache[host] as SearchVo?
                        activity.runOnUiThread {
                            if (search != null) {
                                activity.isFavorite = true
                                activity.btnFav.setImageResource(R.drawable.faved)
                            }
                            WebActivity.applyPageInfo(activity, stringRef_)
                        }
                    } else {
                        WebActivity.applyPageInfo(activity, stringRef_)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest
    ): Boolean {
        val url = request.url.toString()
        // Host of the page shown now; a null view gives null and a parse failure gives "".
        val selectedTabHost: String? = view?.url?.let { selectedTabUrl ->
            try {
                Uri.parse(selectedTabUrl).host
            } catch (_: Exception) {
                ""
            }
        }
        val targetHost: String? = try {
            Uri.parse(url).host
        } catch (_: Exception) {
            ""
        }

        val cache = FavoriteCache.cache

        // Returning true means WebView does not load the URL, so schemes such as mailto: or
        // intent: do nothing.
        if (!url.startsWith("http")) return true

        // loginLaunched is one-shot: every http navigation clears it, so only the first navigation
        // after it is set can be sent to a new activity, and only when the host changes.
        if (activity.loginLaunched && selectedTabHost != targetHost) {
            val it = Intent(activity, WebActivity::class.java)
            it.putExtra("url", url)
            activity.startActivity(it)
            activity.loginLaunched = false
            return true
        }
        activity.loginLaunched = false

        // false lets the WebView load the URL in place.
        return false
    }
}
