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
    val xxList3: LinearLayout = rootView.findViewById(R.id.xx_list3)
    val cardContainer: LinearLayout = rootView.findViewById(R.id.card_container)
    val firstCard: LinearLayout = rootView.findViewById(R.id.first_card)
    val secondCard: LinearLayout = rootView.findViewById(R.id.second_card)
    val firstCardButton: TextView = rootView.findViewById(R.id.first_card_button)
    val secondCardButton: TextView = rootView.findViewById(R.id.second_card_button)
    val startButton: FrameLayout = rootView.findViewById(R.id.start_button)
    val toggleButton: ImageView = rootView.findViewById(R.id.toggle_button)
    val statusIcon: ImageView = toggleButton
    val loadingIcon: ImageView = rootView.findViewById(R.id.loading_icon)
    val statusImage: ImageView = rootView.findViewById(R.id.status_image)
    val statusText: TextView = rootView.findViewById(R.id.status_text)
    val uplinkText: TextView = rootView.findViewById(R.id.uplink_text)
    val downlinkText: TextView = rootView.findViewById(R.id.downlink_text)
    val selectNodeLayout: LinearLayout = rootView.findViewById(R.id.select_node_layout)
    val flagImage: ImageView = rootView.findViewById(R.id.flag_image)
    val nodeView: ImageView = flagImage
    val currentName: TextView = rootView.findViewById(R.id.current_name)
    val latencyIcon: ImageView = rootView.findViewById(R.id.latency_icon)
    val latencyText: TextView = rootView.findViewById(R.id.latency_text)
    val titleIcon: ImageView = rootView.findViewById(R.id.title_icon)
    val speedSpinner: Spinner = rootView.findViewById(R.id.speed_spinner)
    val firstTab: LinearLayout = rootView.findViewById(R.id.first_tab)
    val secondTab: LinearLayout = rootView.findViewById(R.id.second_tab)
    val thirdTab: LinearLayout = rootView.findViewById(R.id.third_tab)
    val firstTabIcon: ImageView = rootView.findViewById(R.id.first_tab_icon)
    val secondTabIcon: ImageView = rootView.findViewById(R.id.second_tab_icon)
    val thirdTabIcon: ImageView = rootView.findViewById(R.id.third_tab_icon)
    val firstTabText: TextView = rootView.findViewById(R.id.first_tab_text)
    val secondTabText: TextView = rootView.findViewById(R.id.second_tab_text)
    val thirdTabText: TextView = rootView.findViewById(R.id.third_tab_text)
    val clashModeCard: LinearLayout = rootView.findViewById(R.id.clash_mode_card)
    val progress: ProgressBar = rootView.findViewById(R.id.progress)
    val clashModeList: RecyclerView = rootView.findViewById(R.id.clash_mode_list)
    val trafficText: TextView = rootView.findViewById(R.id.traffic_text)
    val trafficProgress: ProgressBar = rootView.findViewById(R.id.traffic_progress)
    val primaryActionLayout: LinearLayout = rootView.findViewById(R.id.primary_action_layout)
    val secondaryActionLayout: LinearLayout = rootView.findViewById(R.id.secondary_action_layout)
    val primaryText: TextView = rootView.findViewById(R.id.primary_text)
    val secondaryText: TextView = rootView.findViewById(R.id.secondary_text)
    val nodeListPanel: LinearLayout = rootView.findViewById(R.id.node_list_panel)
    val listTitleLayout: LinearLayout = rootView.findViewById(R.id.list_title_layout)
    val listTitleIcon: ImageView = rootView.findViewById(R.id.list_title_icon)
    val nodeList: ListView = rootView.findViewById(R.id.node_list)

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OptionsBinding =
            OptionsBinding(inflater.inflate(R.layout.layout_home, parent, attachToParent) as FrameLayout)
    }
}
