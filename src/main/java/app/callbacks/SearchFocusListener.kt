/*
 * Focus listener on the search input. When focus leaves and the input holds non-blank text, it
 * runs SiteIconFetcher with that text on the IO dispatcher in the fragment's lifecycle scope.
 * Gaining focus, or leaving with blank text, does nothing. The text is copied into a string before
 * the launch, so later edits do not change what the fetch receives, and the fetch is cancelled
 * with the fragment's lifecycle.
 */
package app.callbacks

import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.SearchVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchFocusListener(
    private val searchInput: EditText,
    private val fragment: SearchFragment,
    private val searchVo: SearchVo,
    private val activity: MainActivity,
    private val clearButton: ImageView,
    private val urlInput: EditText
) : OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus && !searchInput.getText().isBlank()) {
            val text = searchInput.getText().toString()
            val scope = fragment.lifecycleScope
            scope.launch(Dispatchers.IO) { SiteIconFetcher(
                searchVo,
                text,
                fragment,
                activity,
                clearButton,
                urlInput
            ).run() }
        }
    }
}
