/*
 * Builds the plans tab from two chained requests. Plans are fetched first, then groups, so by the
 * time the group tabs appear the plans are already loaded for ClickActions to filter. Both
 * responses arrive on OkHttp's thread; views change only inside runOnUiThread. A failed request is
 * only printed, which ends the chain with no tabs.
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
import com.xb.xboardnext.vo.PlanGroup
import com.xb.xboardnext.vo.PlanVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * The plans tab: a tab per plan group (the panel's custom setting "plan", keyed "group" plus sid) over the
 * plans of the chosen group; ClickActions kind 3 switches the group, a plan opens its periods.
 */
class PlanGroupFragment : Fragment() {
    /**
     * This holds the tab last chosen; it is null until the first group opens.
     */
    var selectedTab: View? = null
    /**
     * Maps each group key from the config to its parsed PlanGroup, in the config's order.
     */
    val groups = LinkedHashMap<String, Any?>()
    /**
     * Plans are appended and never cleared, so every onCreateView adds another fetched batch.
     */
    val plans = ArrayList<PlanVo>()
    lateinit var planLayout: LinearLayout
    private lateinit var tabLayout: LinearLayout

    /** The first %s of every URL is filled with MainActivity.url. */
    private val urls = mapOf(
        "plans" to "%s/api/us/client/v1/guest/plan/fetch",
        "groups" to "%s/api/us/client/v1/custom/config?key=plan",
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_plan_group, container, false)
        tabLayout = view.findViewById(R.id.plan_tabs)
        planLayout = view.findViewById(R.id.plan_layout)
        // The base URL is read once, when the view is built, and reused for both requests.
        val url = (activity as MainActivity).url
        get(String.format(urls["plans"]!!, url)) { plans ->
            this.plans += JsonHelper.parseList(PlanVo::class.java, JsonHelper.toJson(plans))
            get(String.format(urls["groups"]!!, url)) { data -> activity?.runOnUiThread { addGroups((data as Map<*, *>)["plan"] as Map<*, *>) } }
        }
        return view
    }

    /**
     * Hands over only the response's "data" member. The callback never runs if the request fails.
     */
    private fun get(url: String, onData: (Any?) -> Unit) = ApiClient.get(url, object : Callback {
        override fun onFailure(call: Call, e: IOException) = e.printStackTrace()

        override fun onResponse(call: Call, response: Response) = onData(JsonHelper.toMap(response.body.string())["data"])
    })

    /** A tab per group; the first one opens. */
    private fun addGroups(data: Map<*, *>) {
        // Map entries arrive in the config's order, so the tabs keep that order.
        for ((key, value) in data) {
            // Round-tripping through JSON turns the raw map into a PlanGroup. The !! throws if
            // parsing yields null.
            val group = JsonHelper.parse(PlanGroup::class.java, JsonHelper.toJson(value))!!
            groups[key.toString()] = group
            val tab = layoutInflater.inflate(R.layout.item_plan_tab, tabLayout, false)
            val text = tab.findViewById<TextView>(R.id.top_item_textview)
            text.text = group.name
            tab.setOnClickListener(ClickActions(this, tab, text, group, 3))
            tabLayout.addView(tab)
        }
        // Clicking the first tab opens its group through ClickActions kind 3. With no groups there
        // is no child, and nothing happens.
        tabLayout.getChildAt(0)?.performClick()
    }

    fun addPlanView(plan: PlanVo, group: PlanGroup?) {
        val view = layoutInflater.inflate(R.layout.item_plan, planLayout, false)
        view.findViewById<TextView>(R.id.plan_name).text = plan.name
        view.findViewById<TextView>(R.id.plan_content).text = plan.content
        // The clicked plan is handed to a new PlanListFragment before it is shown, under the tag
        // "FF_plan".
        view.setOnClickListener { (activity as MainActivity).showFragment(PlanListFragment().also { it.plan = plan }, this, "FF_plan") }
        planLayout.addView(view)
    }
}
