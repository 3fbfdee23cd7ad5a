/*
 * Loads the account's coupon list from the panel and fills the layout's ListView when the answer
 * arrives.
 */
package coupons

import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.callbacks.MultiTypeArrayAdapter
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MyCouponVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import handlers.BodyCallback

/** The account's coupons with days left and limits. */
class CouponListFragment : Fragment(R.layout.fragment_my_list) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val listView = view.findViewById<ListView>(R.id.my_list_view)
        // With no host activity it returns before sending any request; the host must be a
        // MainActivity.
        val main = activity as MainActivity? ?: return
        ApiClient.get("${main.url}/api/usconf/client/conf/user/coupon/list", BodyCallback {
            // The answer's data field is written back to JSON and read as MyCouponVo rows. A
            // missing data field gives an empty list.
            val rows = JsonHelper.toList(MyCouponVo::class.java, JsonHelper.toJson(JsonHelper.toMap(it)["data"]))
            // The callback runs on OkHttp's thread, so the adapter is set on the UI thread.
            main.runOnUiThread { listView.adapter = MultiTypeArrayAdapter(main, R.layout.my_coupons_item, rows, 2) }
        })
    }
}
