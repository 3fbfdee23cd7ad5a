/*
 * Looks up a web page's title and icon for a new favorite and shows them in the editing views. run
 * does blocking network I/O, so it has to run off the main thread, and it posts UI changes through
 * the activity. Results are collected in a StringRef, with value holding the title and value2 the
 * icon URL. The icon is then drawn with FavoriteCache data when the host is cached, or fetched
 * again otherwise.
 */
package app.callbacks

import android.widget.EditText
import android.widget.ImageView
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.FavoriteCache
import org.jsoup.Jsoup
import java.net.URL

class SiteIconFetcher(
    private val favNew: SearchVo, private val url: String,
    private val btnNew: SearchFragment, private val context: MainActivity,
    private val imgvNew: ImageView, private val titeNew: EditText
) {

    fun run() {
            val sdh = StringRef()
            try {
                val hosturl = java.net.URL(URL(url), "/").toString()
                favNew.host = hosturl
                val doc = Jsoup.connect(url).get()
                val titleText = doc.title()
                sdh.value = titleText
                
                // 解析元素集合，处理可能为空的情况
                val linkElements = doc.select("link[rel~=(?i)^(shortcut )?icon$]")
                val iconElement = linkElements.firstOrNull()
                
                val iconUrl = if (iconElement != null) {
                    val href = iconElement.attr("href")
                    // 处理 Base64 图片和相对路径
                    when {
                        href.contains("data:image") -> href
                        href.startsWith("http") -> href
                        else -> java.net.URL(java.net.URL(url), href).toString()
                    }
                } else {
                    // 默认使用根目录的 favicon.ico 作为备选
                    java.net.URL(java.net.URL(url), "/favicon.ico").toString()
                }
                sdh.value2 = iconUrl
            } catch (e: Exception) {
                // 1. 如果抓取失败，尝试简单的标题正则
                if (sdh.value.isBlank()) {
                    var title: String? = null
                    try {
                        val html = java.net.URL(url).readText()
                        val titleRegex = java.util.regex.Pattern.compile("<title>(.*?)</title>", java.util.regex.Pattern.DOTALL)
                        val matcher = titleRegex.matcher(html)
                        if (matcher.find()) {
                            title = matcher.group(1)
                        }
                    } catch (innerE: Exception) {
                        innerE.printStackTrace()
                        title = ""
                    }
                    sdh.value = title ?: ""
                }
                
                // 2. 如果图标还没拿到，尝试常规的备选方案
                if (sdh.value2.isBlank()) {
                    try {
                        // 尝试获取 /favicon.ico
                        sdh.value2 = java.net.URL(java.net.URL(url), "/favicon.ico").toString()
                    } catch (fallbackE: Exception) {
                        fallbackE.printStackTrace()
                        sdh.value2 = ""
                    }
                }
            }
            
            // 更新 UI 标题
            try {
                sdh.value1 = ""
                context.runOnUiThread(sdh.value.let { title -> Runnable { titeNew.setText(title) } })
                
                // 检查图标是否成功获得
                val iconUrl = sdh.value2
                // Without an icon URL, only the title is updated.
                if (iconUrl.isBlank()) return

                if (FavoriteCache.cache.containsKey(favNew.host)) {
                    val finalFav = FavoriteCache.cache[favNew.host]
                    // The cached entry is passed even if it is null, because PostedTask checks for
                    // null.
                    context.runOnUiThread(PostedTask(imgvNew, finalFav, favNew, btnNew, sdh, 0))
                } else {
                    SearchFragment.loadIconAsync(btnNew, sdh, favNew, imgvNew)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }
}
