/*
 * Fetches the account's orders when the view is created, parses the response's data into MyOrderVo
 * rows and shows each row as a label followed by its trade number.
 */
package orders

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callbacks.ItemClickListener
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MyOrderVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import handlers.BodyCallback

/** The account's orders by trade number; a tap copies the number. */
class OrderListFragment : Fragment(R.layout.fragment_my_list) {
    lateinit var listView: ListView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listView = view.findViewById(R.id.my_list_view)
        val main = activity as MainActivity? ?: return
        listView.onItemClickListener = ItemClickListener(this, main, 1)
        // Loads only here, so a list that is hidden and shown again keeps its first rows.
        ApiClient.get("${main.url}/api/us/client/v1/user/order/fetch", BodyCallback {
            val rows = JsonHelper.toList(MyOrderVo::class.java, JsonHelper.toJson(JsonHelper.toMap(it)["data"]))
            // Set on the UI thread, and only if the view still exists when the response arrives.
            main.runOnUiThread {
                if (view != null) listView.adapter = object : ArrayAdapter<MyOrderVo>(main, android.R.layout.simple_list_item_1, rows) {
                    // simple_list_item_1's root is a TextView, so the default view is relabelled
                    // instead of showing toString.
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                        super.getView(position, convertView, parent).also { (it as TextView).text = "订单号：" + rows[position].trade_no }
                }
            }
        })
    }
}
