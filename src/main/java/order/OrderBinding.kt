/*
 * A view binding for the order screen: inflate builds the layout and looks up every view once, so
 * callers reach them as typed properties.
 */
package order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.xb.xboardnext.R

/** Views of layout fragment_order: the plan, its price, the payment rows, and the dropdown with the QR link. */
class OrderBinding(
    private val root: View,
    val orderPlan: TextView,
    val orderPrice: TextView,
    val orderPayments: LinearLayout,
    val orderSubmit: Button,
    val orderLoading: ImageView,
    val orderDropdown: LinearLayout,
    val qrLinkLabel: TextView,
    val qrLinkText: TextView,
    val qrImage: ImageView,
    val orderClose: Button,
) : ViewBinding {
    /**
     * The top view of the inflated layout, which onCreateView returns.
     */
    override fun getRoot(): View = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): OrderBinding {
            // Not attached to the parent; the fragment manager attaches the returned root.
            val v = inflater.inflate(R.layout.fragment_order, parent, false)
            // Each id must exist in the layout, because every property is non-null.
            return OrderBinding(v, v.findViewById(R.id.order_plan), v.findViewById(R.id.order_price), v.findViewById(R.id.order_payments),
                v.findViewById(R.id.order_submit), v.findViewById(R.id.order_loading), v.findViewById(R.id.order_dropdown),
                v.findViewById(R.id.qr_link_label), v.findViewById(R.id.qr_link_text), v.findViewById(R.id.qr_image), v.findViewById(R.id.order_close))
        }
    }
}
