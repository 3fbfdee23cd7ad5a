/*
 * Holds the search tab's views. There are three groups, def, fav and his, and each has a
 * FlexboxLayout with edit, delete-all and image controls. The rest are the search box and its
 * button, a progress bar and the pull-to-refresh layout. getRoot returns the root LinearLayout.
 */
package databinding

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.google.android.flexbox.FlexboxLayout

/** Views of layout fragment_search, bound by SearchFragment.onCreateView. */
class SearchBinding(
    private val rootView: LinearLayout,
    val defDelAll: ImageView,
    val defEdit: TextView,
    val defFav: FlexboxLayout,
    val defImg: ImageView,
    val favDelAll: TextView,
    val favEdit: TextView,
    val favFav: FlexboxLayout,
    val favImg: ImageView,
    val hisDelAll: TextView,
    val hisEdit: TextView,
    val hisFav: FlexboxLayout,
    val hisImg: ImageView,
    val progressBar: ProgressBar,
    val searchBtn: ImageView,
    val searchText: EditText,
    val searchTextLayout: LinearLayout,
    val swipeRefresh: SwipeRefreshLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
