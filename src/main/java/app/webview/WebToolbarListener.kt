/*
 * One click listener serves three toolbar buttons, chosen by the actionId fixed at construction. 0
 * goes back in history or finishes the activity when there is none, 1 clears the cache and cookies
 * and then reloads, and any other value toggles the favorite. Adding saves through
 * activity.saveSearch and flips the button at once. Removing posts a delete request through
 * ApiClient and changes state only in its callback.
 */
package app.webview

import android.view.View
import android.webkit.CookieManager
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.web.ApiClient

class WebToolbarListener(
    private val activity: WebActivity,
    private val actionId: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (actionId) {
            0 -> { // 返回
                if (activity.webView.canGoBack()) {
                    activity.webView.goBack()
                } else {
                    activity.finish()
                }
            }

            1 -> { // 刷新
                val cookieManager = CookieManager.getInstance()
                // Passing true also removes the cached files on disk, not just memory.
                activity.webView.clearCache(true)
                // Every cookie is dropped, and the reload starts once that is done, so it goes without
                // the old session. Accepting is re-enabled, third-party cookies included for this WebView.
                CookieManager.getInstance().removeAllCookies { activity.webView.reload() }
                cookieManager.setAcceptCookie(true)
                cookieManager.setAcceptThirdPartyCookies(activity.webView, true)
            }

            else -> { // 收藏 / 取消收藏 切换
                if (!activity.isFavorite) {
                    // The favorite flag and icon change right away, without waiting on saveSearch.
                    activity.searchVo.type = "fav"
                    activity.saveSearch(activity.searchVo, true)
                    activity.isFavorite = true
                    activity.btnFav.setImageResource(R.drawable.faved)
                } else {
                    // 取消收藏
                    if (!activity.searchVo.id.isBlank()) {
                        val search = activity.searchVo
                        val view = activity.btnFav
                        // Only a non-null ApiClient.activity that reports not logged in blocks the
                        // request; a null one lets it go ahead.
                        if (ApiClient.activity != null && !ApiClient.activity!!.isLogin) {
                            activity.showToaskError(activity.getString(R.string.plases_login))
                            return
                        }
                        ApiClient.post(
                            String.format(
                                "%s/api/usconf/client/conf/user/search/delete?id=%s",
                                activity.url,
                                search.id
                            ), "{}"
                        ) {
                            // The callback does not look at the response, and it switches to the
                            // UI thread before touching the button.
                            activity.runOnUiThread {
                                activity.isFavorite = false
                                view.setImageResource(R.drawable.fav)
                            }
                        }
                    } else {
                        // A blank id leaves nothing to delete, so an error toast is shown instead.
                        activity.showToaskError(activity.getString(R.string.not_params))
                    }
                }
            }
        }
    }
}
