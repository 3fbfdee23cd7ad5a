/*
 * Finds every view of the home layout once, when the binding is built, and exposes each one as a
 * public field. Callers then reach views directly instead of searching repeatedly. statusIcon and
 * nodeView are the same objects as toggleButton and flagImage, so a change through either name
 * affects one view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.xb.xboardnext.R

/** The home tab's binding (layout_home); statusIcon and nodeView are other names of toggleButton and flagImage. */
class OptionsBinding(private val rootView: FrameLayout) : ViewBinding {
    /**
     * Each lookup runs in the constructor. Assigning the result to a non-null Kotlin type throws
     * NullPointerException if the layout lacks that id.
     */
    @JvmField val xxList3: LinearLayout = rootView.findViewById(R.id.xx_list3)
    @JvmField val cardContainer: LinearLayout = rootView.findViewById(R.id.card_container)
    @JvmField val firstCard: LinearLayout = rootView.findViewById(R.id.first_card)
    @JvmField val secondCard: LinearLayout = rootView.findViewById(R.id.second_card)
    @JvmField val firstCardButton: TextView = rootView.findViewById(R.id.first_card_button)
    @JvmField val secondCardButton: TextView = rootView.findViewById(R.id.second_card_button)
    /**
     * The start button is a FrameLayout that stacks the toggle and loading icons.
     */
    @JvmField val startButton: FrameLayout = rootView.findViewById(R.id.start_button)
    @JvmField val toggleButton: ImageView = rootView.findViewById(R.id.toggle_button)
    /**
     * This is the same reference as toggleButton, not a second view.
     */
    @JvmField val statusIcon: ImageView = toggleButton
    @JvmField val loadingIcon: ImageView = rootView.findViewById(R.id.loading_icon)
    @JvmField val statusImage: ImageView = rootView.findViewById(R.id.status_image)
    @JvmField val statusText: TextView = rootView.findViewById(R.id.status_text)
    @JvmField val uplinkText: TextView = rootView.findViewById(R.id.uplink_text)
    @JvmField val downlinkText: TextView = rootView.findViewById(R.id.downlink_text)
    @JvmField val selectNodeLayout: LinearLayout = rootView.findViewById(R.id.select_node_layout)
    @JvmField val flagImage: ImageView = rootView.findViewById(R.id.flag_image)
    @JvmField val nodeView: ImageView = flagImage
    @JvmField val currentName: TextView = rootView.findViewById(R.id.current_name)
    @JvmField val latencyIcon: ImageView = rootView.findViewById(R.id.latency_icon)
    @JvmField val latencyText: TextView = rootView.findViewById(R.id.latency_text)
    @JvmField val titleIcon: ImageView = rootView.findViewById(R.id.title_icon)
    @JvmField val speedSpinner: Spinner = rootView.findViewById(R.id.speed_spinner)
    /**
     * The tabs come as layout, icon and text triples with matching first, second and third
     * prefixes.
     */
    @JvmField val firstTab: LinearLayout = rootView.findViewById(R.id.first_tab)
    @JvmField val secondTab: LinearLayout = rootView.findViewById(R.id.second_tab)
    @JvmField val thirdTab: LinearLayout = rootView.findViewById(R.id.third_tab)
    @JvmField val firstTabIcon: ImageView = rootView.findViewById(R.id.first_tab_icon)
    @JvmField val secondTabIcon: ImageView = rootView.findViewById(R.id.second_tab_icon)
    @JvmField val thirdTabIcon: ImageView = rootView.findViewById(R.id.third_tab_icon)
    @JvmField val firstTabText: TextView = rootView.findViewById(R.id.first_tab_text)
    @JvmField val secondTabText: TextView = rootView.findViewById(R.id.second_tab_text)
    @JvmField val thirdTabText: TextView = rootView.findViewById(R.id.third_tab_text)
    /**
     * The mode card holds a progress bar and a RecyclerView list, whose rows use
     * ItemClashModeBinding.
     */
    @JvmField val clashModeCard: LinearLayout = rootView.findViewById(R.id.clash_mode_card)
    @JvmField val progress: ProgressBar = rootView.findViewById(R.id.progress)
    @JvmField val clashModeList: RecyclerView = rootView.findViewById(R.id.clash_mode_list)
    @JvmField val trafficText: TextView = rootView.findViewById(R.id.traffic_text)
    @JvmField val trafficProgress: ProgressBar = rootView.findViewById(R.id.traffic_progress)
    /**
     * The primary and secondary action layouts each pair with the text field of the same prefix.
     */
    @JvmField val primaryActionLayout: LinearLayout = rootView.findViewById(R.id.primary_action_layout)
    @JvmField val secondaryActionLayout: LinearLayout = rootView.findViewById(R.id.secondary_action_layout)
    @JvmField val primaryText: TextView = rootView.findViewById(R.id.primary_text)
    @JvmField val secondaryText: TextView = rootView.findViewById(R.id.secondary_text)
    /**
     * The node list panel contains its title row and the ListView of nodes.
     */
    @JvmField val nodeListPanel: LinearLayout = rootView.findViewById(R.id.node_list_panel)
    @JvmField val listTitleLayout: LinearLayout = rootView.findViewById(R.id.list_title_layout)
    @JvmField val listTitleIcon: ImageView = rootView.findViewById(R.id.list_title_icon)
    @JvmField val nodeList: ListView = rootView.findViewById(R.id.node_list)

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The inflated root must be a FrameLayout or the cast throws. With attachToParent true and
         * a non-null parent, inflate returns the parent, so the cast and every lookup apply to the
         * parent instead.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OptionsBinding =
            OptionsBinding(inflater.inflate(R.layout.layout_home, parent, attachToParent) as FrameLayout)
    }
}
