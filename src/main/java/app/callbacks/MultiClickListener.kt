/*
 * One click listener serves three screens, and the integer mode set at construction picks the
 * branch. Mode 0 starts or stops the background service and keeps the home screen's icon, clients
 * and button in step. Mode 2 passes a mode string to the activity. Any other mode selects a
 * payment row on the order screen and reprices the plan. The untyped constructor values are cast
 * to different types in each branch, so callers must pass them in the order that branch expects.
 */
package app.callbacks

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.databinding.OptionsBinding
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.PaymentVo
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Settings
import kotlin.jvm.internal.Ref
import order.OrderFragment

/**
 * Each field's meaning depends on mode. The secondary constructor passes the row view as both
 * anchor and overlay, and its mode string as payload.
 */
class MultiClickListener(
    private val target: Any,
    private val fragment: Fragment,
    private val payload: Any,
    private val anchor: View,
    private val overlay: View,
    private val mode: Int
) : View.OnClickListener {
    /** Mode 2: a row of the engine's mode list; the tap applies its mode. */
    constructor(holder: OptionsViewHolder, mode: String, fragment: HomeFragment, kind: Int) :
        this(holder, fragment, mode, holder.itemView, holder.itemView, kind)

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val activity = target as MainActivity
                val home = fragment as HomeFragment
                val home_binding = payload as OptionsBinding
                val fab = anchor as ImageView
                val stop = overlay as ImageView
                // Only Stopped and Started react. A tap during any other status does nothing.
                when (activity.statusFlow.value) {
                    Status.Stopped -> {
                        // A negative selectedProfile means no profile is chosen, so the tap loads
                        // subscriptions instead of starting the service.
                        if (Settings.selectedProfile < 0) {
                            home.loadSubscriptions(activity)
                        } else {
                            // The button is disabled while startBoxService runs, to block repeat
                            // taps. On an exception it is re-enabled and onClick returns before
                            // any icon or status change.
                            view!!.isEnabled = false
                            try {
                                activity.startBoxService()
                            } catch (e: Exception) {
                                view.isEnabled = true
                                return
                            }
                            view.isEnabled = true
                            home_binding.statusIcon.setImageResource(R.drawable.ic_stop_24dp)
                            activity.onServiceStatusChanged(Status.Started)
                            home.statusClient?.connect()
                            home.clashModeClient?.connect()
                            fab.visibility = View.GONE
                        }
                    }

                    Status.Started -> {
                        view!!.isEnabled = true
                        // Stopping reverses the start path: play icon, the stop view's animation
                        // cleared, Stopped reported and both clients disconnected.
                        BoxService.stop()
                        home_binding.statusIcon.setImageResource(R.drawable.ic_play_24dp)
                        stop.clearAnimation()
                        activity.onServiceStatusChanged(Status.Stopped)
                        home.statusClient?.disconnect()
                        home.clashModeClient?.disconnect()
                        fab.visibility = View.GONE
                    }

                    else -> {}
                }
            }

            // A detached fragment gives a null activity, and the call is skipped.
            2 -> (fragment.activity as MainActivity?)?.setClashMode(payload as String)

            else -> {
                // objRef carries the previously chosen payment row across taps. That row's
                // checkbox and icon are cleared before the new row is taken.
                val objRef = target as Ref.ObjectRef<View?>
                val f = fragment as OrderFragment
                val payment = payload as PaymentVo
                val checkBox = anchor as CheckBox
                val obj = objRef.element
                if (obj != null) {
                    val item_cb2 = obj.findViewById<CheckBox>(R.id.item_cb)
                    item_cb2?.isChecked = false
                    val obj2 = objRef.element
                    if (obj2 != null) {
                        val item_ic2 = obj2.findViewById<ImageView>(R.id.item_ic)
                        item_ic2?.setImageResource(R.drawable.ic_checkbox_uncheck_24dp)
                    }
                }

                f.selectedPayment = payment
                val state = f.currentPlan()
                // The method value is reset to 0 first, so a payment with no fee leaves no charge
                // from the previous choice.
                f.currentPlan().setMethod_value(0.0)
                // A positive percent fee applies to what remains after value_num, balance and
                // surplus_amount. For example, percent 2, price_num 100, value_num 10, balance 5
                // and surplus 0 give d = 15 and a fee of 0.02 × 85 = 1.7.
                if (payment.handling_fee_percent != null && payment.handling_fee_percent.toDouble() > 0.0) {
                    val activity2 = f.activity as MainActivity?
                    val d = state.value_num + (activity2?.balance!! + state.surplus_amount)
                    f.currentPlan().setMethod_value((payment.handling_fee_percent.toDouble() / 100.toDouble()) * (state.price_num - d))
                } else {
                    // The fixed fee is used only when there is no positive percent. A fixed fee of
                    // 0 or less keeps the value at 0.
                    val n2 = payment.handling_fee_fixed
                    if (n2 > 0) {
                        f.currentPlan().setMethod_value(payment.handling_fee_fixed.toDouble())
                    }
                }

                // After the price is recomputed, the tapped row's checkbox is clicked. The row is
                // then stored in objRef so the next tap can clear it.
                f.updatePrice()
                checkBox.performClick()
                objRef.element = overlay
            }
        }
    }
}
