/*
 * Hosts a WebView with an address bar and toolbar buttons, and records visited sites on the panel.
 * onCreate seeds searchVo from the intent's address. applyPageInfo later refreshes that same
 * record from the bar and, for a signed-in user on a page not marked favourite, saves it as
 * history through saveSearch. saveSearch stores the returned id on the record and in FavoriteCache
 * under the site root.
 */
package com.xb.xboardnext.ui.search

import android.os.Bundle
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.callbacks.EditorActionHandler
import app.callbacks.StringRef
import app.webview.PageWebViewClient
import app.webview.ProgressChromeClient
import app.webview.WebToolbarListener
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.FavoriteCache
import com.xb.xboardnext.web.JsonHelper
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.net.URL

/** The in-app browser: address bar, back, reload, favourite; opened with the address in extra "url". */
class WebActivity : AbstractActivity<ViewBinding>() {
    lateinit var etUrl: EditText
    lateinit var webView: WebView
    lateinit var btnFav: ImageView
    lateinit var indicator: TextView
    /**
     * One record is reused for every page here: applyPageInfo overwrites it, and saveSearch writes
     * its id back from a network callback.
     */
    val searchVo = SearchVo()
    var isFavorite = false
    var loginLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        etUrl = findViewById(R.id.etUrl)
        webView = findViewById(R.id.webView)
        setProgressBar(findViewById(R.id.progressBar))
        btnFav = findViewById(R.id.btnFav)
        indicator = findViewById(R.id.indicator)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = PageWebViewClient(this)
        webView.webChromeClient = ProgressChromeClient(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(WebToolbarListener(this, 0))
        findViewById<ImageView>(R.id.btnReload).setOnClickListener(WebToolbarListener(this, 1))
        btnFav.setOnClickListener(WebToolbarListener(this, 2))
        etUrl.setOnEditorActionListener(EditorActionHandler(2, this))
        // A missing extra becomes an empty address, and siteRoot then yields "".
        val url = intent.getStringExtra("url") ?: ""
        searchVo.code = url
        searchVo.host = siteRoot(url)
        etUrl.setText(url)
        webView.loadUrl(url)
        // the search tab refreshes its lists when it resumes after the browser
        getSharedPres("2").edit().putString("onResume", "Y").apply()
    }

    /** Saves [vo] on the panel and keeps the id it gets there; [notify] tells the user the outcome. */
    fun saveSearch(vo: SearchVo, notify: Boolean) {
        // url is the activity's own property, not the page address held in etUrl.
        ApiClient.post(String.format("%s/api/usconf/client/conf/user/search/save", url), JsonHelper.toJson(vo), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                if (notify) showToaskError(getString(R.string.search_desc5))
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val res = JsonHelper.gson.fromJson(response.body.string(), Res::class.java)
                    if (res.success) {
                        // The untyped data comes back as a generic map, so it is re-serialised and
                        // read as SearchVo to reach its id.
                        vo.id = JsonHelper.gson.fromJson(JsonHelper.toJson(res.data), SearchVo::class.java).id
                        FavoriteCache.put(vo.host, vo)
                        if (notify) showToaskSuccess(String.format(getString(R.string.search_desc3), getString(R.string.type_favorite)))
                        // Returning here keeps a success from also showing the error toast. A
                        // false flag or any exception while parsing reaches that toast.
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (notify) showToaskError(getString(R.string.search_desc5))
            }
        })
    }

    companion object {
        /**
         * Resolves "/" against the address, which keeps scheme, host and port and drops path and
         * query. A malformed or relative address gives "".
         */
        fun siteRoot(url: String): String = try { URL(URL(url), "/").toString() } catch (e: Exception) { "" }

        /** The page's address and icon go into the record; a page that is no favourite is kept as history. */
        @JvmStatic
        fun applyPageInfo(activity: WebActivity, ref: StringRef) {
            val vo = activity.searchVo
            // Taken from the bar's text, not from the WebView's own URL.
            vo.code = activity.etUrl.text.toString()
            vo.host = siteRoot(vo.code)
            vo.ico = ref.icon
            // A host already in the cache keeps its id, so a repeat save carries it; an unknown
            // host sends an empty id.
            vo.id = FavoriteCache.cache[vo.host]?.id ?: ""
            // Favourites are not saved as history, and nothing is saved without an account. This
            // save shows no toast either way.
            if (!activity.isFavorite && activity.isLogin) {
                vo.type = "his"
                activity.saveSearch(vo, false)
            }
        }
    }
}
