/*
 * Handles list item taps for two fragments, chosen by mode: opening a menu entry's screen from the
 * user page, or copying an order's trade number. The host must be the fragment type its mode
 * expects, or the cast throws.
 */
package app.callbacks

import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.MyOrderVo
import orders.OrderListFragment

/**
 * 内容点击listener
 */
class ItemClickListener(
    private val host: Fragment,
    private val activity: MainActivity,
    private val mode: Int,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                val fragment = this.host as MyFragment
                val vo = fragment.options.get(position)
                // Entries flagged auth need a login first. Otherwise the screen is shown under a
                // tag made of "FF_" plus the entry name.
                if (!activity.isLogin && vo.auth) {
                    activity.showLogin()
                } else {
                    val ids = "FF_" + vo.name
                    activity.showFragment(vo.frame, fragment, ids)
                }
            }

            else -> {
                val fragment = this.host as OrderListFragment
                val listView = fragment.listView
                val adapter = listView.adapter
                val item: Any = adapter.getItem(position)
                val trade_no = (item as MyOrderVo).trade_no

                activity.copyText(trade_no)
            }
        }
    }

}
