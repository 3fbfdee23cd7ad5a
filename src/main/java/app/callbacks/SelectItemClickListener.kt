/*
 * One listener handles item taps in two lists, and the constructor used fixes its mode. On the
 * home options list, a tap selects a node, saves the choice through updateXbData, reloads the
 * running service with it and shows the node. On the notice list, a tap stores the notice's title
 * and content and opens the detail fragment. For an unread notice, it also sends an update request
 * to the server.
 */
package app.callbacks

import android.view.View
import android.widget.AdapterView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.databinding.OptionsBinding
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.NoticeUserVo
import com.xb.xboardnext.vo.OptionsVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import handlers.ResponseCallback
import io.nekohasekai.sfa.constant.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notice.NoticeFragment
import notice.NoticeHolder
import text.StringUtils

class SelectItemClickListener private constructor(
    private val fragment: Fragment,
    private val activity: MainActivity,
    private val holder: Any,
    private val mode: Int
) : AdapterView.OnItemClickListener {

    constructor(home: HomeFragment, binding: OptionsBinding, activity: MainActivity) :
        this(home, activity, binding, 0)

    constructor(noticeFragment: NoticeFragment, activity: MainActivity, holder: NoticeHolder) :
        this(noticeFragment, activity, holder, 1)

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                val home = fragment as HomeFragment
                val b = holder as OptionsBinding
                // position must index the same list that collectOptions returns, because the label
                // is read from that list and then looked up in optionsByLabel.
                val label = home.collectOptions()[position].label
                val pception = home.optionsByLabel[label] as OptionsVo?
                val name = pception?.name
                // A node is accepted only if it exists and has a non-empty name. A name containing
                // 的订阅 also needs a non-zero port. Otherwise the node view and its card are hidden.
                if (pception != null && !name.isNullOrEmpty() && (StringUtils.contains(pception.name, "的订阅") == false || pception.port != 0)) {
                    home.currentNameView?.text = pception.name
                    home.selectedName = label
                    activity.updateXbData("home_selectName", label)
                    activity.updateXbData("home_selectJson", JsonHelper.gson.toJson(home.optionsByLabel))
                    // If the service is running, it is reloaded on the IO dispatcher and
                    // hasSelectedNode is cleared. If not, the flag is set to true instead.
                    if (activity.statusFlow.value == Status.Started) {
                        home.lifecycleScope.launch(Dispatchers.IO) {
                            ReloadServiceCoroutine(activity, label).execute()
                        }
                        home.hasSelectedNode = false
                    } else {
                        home.hasSelectedNode = true
                    }
                    home.showSelectedNode(pception)
                    home.currentNameView?.performClick()
                } else {
                    b.nodeView.visibility = View.GONE
                    (b.nodeView.parent as CardView).visibility = View.GONE
                }
            }

            else -> {
                val myFragment = fragment as NoticeFragment
                val noticeHolder = holder as NoticeHolder
                val listView = myFragment.listView
                val selectedItem = listView.adapter.getItem(position) as NoticeUserVo
                // The title and content are stored before showFragment is called.
                activity.updateXbData("home_FF_my_msg1_title", selectedItem.notice.name)
                activity.updateXbData("home_FF_my_msg1", selectedItem.notice.content)
                activity.showFragment(noticeHolder, myFragment, "FF_my_msg1")
                // Only unread notices trigger the PUT. A thrown exception is printed, and the
                // detail already shown stays open.
                if (selectedItem.read == "N") {
                    try {
                        ApiClient.put(
                            "${activity.url}/api/usconf/client/user/notice/update?id=${selectedItem.id}",
                            "{}",
                            ResponseCallback(11)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
