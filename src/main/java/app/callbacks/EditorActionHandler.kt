/*
 * Editor action listener that reacts only to the search IME action and picks its target by kind.
 * Kind 0 starts a search, kind 1 sends the chat input, and any other kind loads the typed address
 * in the activity's web view. Returning true consumes the action; other action ids return false so
 * default handling goes on.
 */
package app.callbacks

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.ui.search.WebActivity

class EditorActionHandler(
    private val kind: Int,
    private val target: Any
) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (kind) {
            0 -> {
                val fragment = target as SearchFragment
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    fragment.startSearch()
                    return true
                }
            }
            1 -> {
                val kefuFragment = target as MyKefu
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    kefuFragment.sendMessage("", null)
                    return true
                }
            }
            else -> {
                val activity = target as WebActivity

                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false
                }

                // Extract URL text
                val inputText = activity.etUrl.text.toString().trim { it <= ' ' }

                // Empty input still consumes the action, so nothing loads.
                if (inputText.isEmpty()) return true

                // Normalize URL
                val finalUrl = if (
                    inputText.startsWith("http://") ||
                    inputText.startsWith("https://")
                ) {
                    inputText
                } else {
                    "https://$inputText"
                }

                activity.webView.loadUrl(finalUrl)

                return true
            }
        }
        return false
    }
}
