/*
 * Places an order on the panel for the plan and period set before the view is created.
 * onCreateView fills in the plan and price and fetches the payment methods for addPayments. Submit
 * posts the order, and checkout follows with the trade number and selectedPayment. binding is null
 * until onCreateView runs.
 */
package order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.ViewAdapterHolder
import app.callback.ResponseCallback
import app.callbacks.FadeAnimationListener
import app.callbacks.MultiClickListener
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MyOrderVo
import com.xb.xboardnext.vo.PayResVo
import com.xb.xboardnext.vo.PaymentVo
import com.xb.xboardnext.vo.PlanVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * The order screen of one plan and period: payment methods with their handling fee, the price to pay, and the
 * order. Saving goes to ViewAdapterHolder, the order's detail to SaveResponseCallback, the checkout to
 * ResponseCallback, whose payment link or code shows in the dropdown as the QR link.
 */
class OrderFragment : Fragment() {
    var binding: OrderBinding? = null
    /**
     * plan and period must be assigned before onCreateView, which reads plan at once; an unset one
     * throws on first read.
     */
    lateinit var plan: PlanVo
    lateinit var period: String
    /**
     * checkout sends this payment's id, or null when none is set.
     */
    var selectedPayment: PaymentVo? = null
    /**
     * showPayData writes payData into the order only when one is set.
     */
    var order: MyOrderVo? = null

    /** The first %s of every URL is filled with MainActivity.url. */
    val urls = mapOf(
        "payments" to "%s/api/us/client/v1/user/order/getPaymentMethod",
        "save" to "%s/api/us/client/v1/user/order/save",
        "detail" to "%s/api/us/client/v1/user/order/detail?trade_no=%s",
        "checkout" to "%s/api/us/client/v1/user/order/checkout",
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = OrderBinding.inflate(inflater, container)
        binding = b
        b.orderPlan.text = plan.name
        updatePrice()
        b.orderSubmit.setOnClickListener { save() }
        b.orderClose.setOnClickListener {
            // Fades the dropdown from opaque to transparent over 300 ms, under
            // FadeAnimationListener.
            b.orderDropdown.startAnimation(AlphaAnimation(1f, 0f).apply { duration = 300; setAnimationListener(FadeAnimationListener(1, this@OrderFragment)) })
        }
        // Payment methods load as soon as the view is created; a failure only logs, which leaves
        // the list empty.
        ApiClient.get(String.format(urls["payments"]!!, hostActivity()?.url), object : Callback {
            override fun onFailure(call: Call, e: IOException) = e.printStackTrace()

            override fun onResponse(call: Call, response: Response) {
                // Parsing happens on the OkHttp thread; only adding the rows moves to the UI
                // thread.
                val data = JsonHelper.toJson(JsonHelper.toMap(response.body.string())["data"])
                val payments = JsonHelper.parseList(PaymentVo::class.java, data)
                activity?.runOnUiThread { addPayments(payments) }
            }
        })
        return b.root
    }

    /** One row per method; MultiClickListener keeps one row checked and sets the fee. */
    private fun addPayments(payments: List<PaymentVo>) {
        // One holder is shared by all rows and starts empty, so no method is chosen at first.
        val chosen = Ref.ObjectRef<View?>()
        for (payment in payments) {
            val row = layoutInflater.inflate(R.layout.item_payment, binding!!.orderPayments, false)
            val cb = row.findViewById<CheckBox>(R.id.item_cb)
            val ic = row.findViewById<ImageView>(R.id.item_ic)
            row.findViewById<TextView>(R.id.item_name).text = payment.name
            // The icon follows the checkbox whether it changes by a tap or by code.
            cb.setOnCheckedChangeListener { _, checked -> ic.setImageResource(if (checked) R.drawable.ic_checkbox_check_24dp else R.drawable.ic_checkbox_uncheck_24dp) }
            row.setOnClickListener(MultiClickListener(chosen, this, payment, cb, row, 1))
            binding!!.orderPayments.addView(row)
        }
    }

    fun currentPlan(): PlanVo = plan

    /** To pay: the price less discount, balance and what the old plan covers (not below zero), plus the fee. */
    fun updatePrice() {
        val p = currentPlan()
        // A missing host activity counts as a balance of 0. For example, price 1000, value 200,
        // balance 300 and surplus 0 leave 500, and a fee of 50 shows 5.5; a balance of 2000 gives
        // -1200, which is clamped to 0, so only the fee, 0.5, shows.
        val left = p.price_num - p.value_num - ((activity as MainActivity?)?.balance ?: 0.0) - p.surplus_amount
        binding?.orderPrice?.text = getString(R.string.order_price, (maxOf(left, 0.0) + p.method_value) / 100)
    }

    private fun save() {
        val b = binding!!
        // The spinner turns until hideLoading clears it; the animation object is shared from the
        // host activity.
        b.orderLoading.visibility = View.VISIBLE
        b.orderLoading.startAnimation(hostActivity()?.rotateAnimation)
        val body = JsonHelper.toJson(mapOf("plan_id" to plan.id, "period" to period))
        ApiClient.post(String.format(urls["save"]!!, hostActivity()?.url), body, ViewAdapterHolder(20, this))
    }

    /** After the order's detail: the checkout with the chosen method. */
    fun checkout(tradeNo: String) {
        val body = JsonHelper.toJson(mapOf("trade_no" to tradeNo, "method" to selectedPayment?.id))
        ApiClient.post(String.format(urls["checkout"]!!, hostActivity()?.url), body, ResponseCallback(this, false, binding!!.orderLoading, tradeNo))
    }

    /** The waiting order's payment link or code, shown as the QR link. */
    fun showPayData(payResVo: PayResVo) {
        order?.payData = payResVo.data
        // The order is updated even when the view is gone; only the display is skipped.
        val b = binding ?: return
        // This touches views, so callers must be on the main thread.
        b.qrLinkText.text = payResVo.data.toString()
        b.orderDropdown.visibility = View.VISIBLE
    }

    fun getDropdownLayout(): View = binding!!.orderDropdown

    fun hideLoading() {
        // Posted to the UI thread so network callbacks can call it directly; once the view is gone
        // it has no visible effect.
        activity?.runOnUiThread {
            binding?.orderLoading?.clearAnimation()
            binding?.orderLoading?.visibility = View.GONE
        }
    }

    fun hostActivity(): MainActivity? = activity as MainActivity?

    fun text(id: Int): String = getString(id)
}
