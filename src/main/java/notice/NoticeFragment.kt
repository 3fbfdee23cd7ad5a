/*
 * Lists the panel's notices. load fetches them, parses the response's data into NoticeUserVo rows
 * and sets the adapter on the UI thread. One NoticeHolder instance serves every tap.
 */
package notice

import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.callbacks.MultiTypeArrayAdapter
import app.callbacks.SelectItemClickListener
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.NoticeUserVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import handlers.BodyCallback

/** The panel's notices, unread ones marked; a tap opens the detail and marks it read. */
class NoticeFragment : Fragment(R.layout.fragment_my_list) {
    lateinit var listView: ListView
    private val holder = NoticeHolder()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listView = view.findViewById(R.id.my_list_view)
        val main = activity as MainActivity? ?: return
        listView.onItemClickListener = SelectItemClickListener(this, main, holder)
        load()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Reloads when shown again, since a hidden fragment keeps its view and would otherwise
        // show stale rows.
        if (!hidden) load()
    }

    fun load() {
        val main = activity as MainActivity? ?: return
        ApiClient.get("${main.url}/api/usconf/client/user/notice/list", BodyCallback {
            // The data field is serialized back to JSON so that it can be parsed as a typed list.
            val rows = JsonHelper.toList(NoticeUserVo::class.java, JsonHelper.toJson(JsonHelper.toMap(it)["data"]))
            main.runOnUiThread {
                // The response can arrive after the view is gone; in that case the rows are
                // dropped.
                if (view != null) listView.adapter = MultiTypeArrayAdapter(main, R.layout.vt_home_msg, rows, 3)
            }
        })
    }
}
