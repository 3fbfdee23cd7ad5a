/*
 * Copies the coupon's code through MainActivity.copyText, which also shows a toast.
 */
package listeners

import android.view.View
import android.widget.ArrayAdapter
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.MyCouponVo

/** Kind 4: the coupon row's button copies its code. */
class CouponClickListener(private val kind: Int, private val adapter: ArrayAdapter<*>, private val vo: MyCouponVo) : View.OnClickListener {
    /**
     * The adapter must have been built with a MainActivity, or the cast throws.
     */
    override fun onClick(v: View?) {
        (adapter.context as MainActivity).copyText(vo.code)
    }
}
