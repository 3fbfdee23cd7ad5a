/*
 * Lists one row per priced period of the plan set by the caller. A tap calls selectPlan through
 * ClickActions, and selectPlan writes that period's price into the plan and may open the order
 * screen.
 */
package app.plans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callbacks.ClickActions
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.PlanVo
import order.OrderFragment

/** One plan's periods with their prices; ClickActions kind 2 picks one and opens the order screen. */
class PlanListFragment : Fragment() {
    /**
     * Must be assigned before the fragment shows, or onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var plan: PlanVo

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_plan_group, container, false)
        val layout = view.findViewById<LinearLayout>(R.id.plan_layout)
        val prices = listOf("month_price" to plan.month_price, "quarter_price" to plan.quarter_price, "half_year_price" to plan.half_year_price,
            "year_price" to plan.year_price, "onetime_price" to plan.onetime_price)
        // The string array is indexed like prices. It must list month, quarter, half year, year
        // and one-time, in that order.
        val names = resources.getStringArray(R.array.plan_periods)
        // A null price is skipped but its index still advances, so later rows still take the right
        // period name.
        for ((i, price) in prices.withIndex()) {
            if (price.second == null) continue
            val row = inflater.inflate(R.layout.item_plan, layout, false)
            row.findViewById<TextView>(R.id.plan_name).text = plan.name
            // Prices are in hundredths: 1500 shows as 15.0.
            row.findViewById<TextView>(R.id.plan_content).text = getString(R.string.plan_period_price, names[i], price.second!! / 100.0)
            row.setOnClickListener(ClickActions(this, plan, mapOf("period" to price.first, "price" to price.second), row, 2))
            layout.addView(row)
        }
        return view
    }

    /** The period's price becomes the plan's; open shows the order screen. */
    fun selectPlan(plan: PlanVo, period: Map<*, *>, view: View, open: Boolean) {
        // The raw hundredths go in undivided, so 1500 becomes 1500.0. The cast requires the price
        // to be a Long.
        plan.price_num = (period["price"] as Long).toDouble()
        // With open false, only the plan's price changes. The period handed to the order screen is
        // the key, such as "month_price".
        if (open) (activity as MainActivity).showFragment(OrderFragment().also { it.plan = plan; it.period = period["period"] as String }, this, "FF_order")
    }
}
