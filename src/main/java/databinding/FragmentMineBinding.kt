/*
 * Gives the bound WebView and its RelativeLayout holder. getRoot is narrowed to CoordinatorLayout,
 * so callers need no cast.
 */
package databinding

import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding

/** The panel pages screen's views (fragment_mine). */
class FragmentMineBinding(private val rootView: CoordinatorLayout, val webView: WebView, val webLayout: RelativeLayout) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = rootView
}
