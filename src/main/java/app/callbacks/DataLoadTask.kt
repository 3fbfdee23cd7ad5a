/*
 * Loads and shows subscription options for the home fragment as a Runnable with two jobs, chosen
 * by which secondary constructor builds it. One job reads the option list saved in preferences
 * into the host, reloads subscriptions if that list is empty, and refreshes traffic usage. The
 * other makes sure a default entry heads the list, saves the list, marks the selected option and
 * binds the node list adapter. Both jobs read and write the host's shared fields, so they depend
 * on the host's current option list and preference keys.
 */
package app.callbacks

import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.OptionsVo
import com.xb.xboardnext.web.JsonHelper

/**
 * 异步加载
 */
class DataLoadTask private constructor(
    private val host: HomeFragment,
    private val activity: MainActivity,
    private val mode: Int,
) : Runnable {
    /**
     * Passing the activity first gives mode 1 (load from preferences). Passing the host first,
     * below, gives mode 0 (build the list).
     */
    constructor(
        activity: MainActivity, host: HomeFragment
    ) : this(host = host, activity = activity, 1)

    constructor(
        host: HomeFragment, activity: MainActivity
    ) : this(host = host, activity = activity, 0)

    override fun run() {
        when (mode) {
            0 -> {
                val options = this.host.subscriptionOptions
                val defaultSelectName = this.host.defaultSelectName
                // The first entry is copied through a JSON round trip so the original stays
                // unchanged, then renamed to the default name and put in front. The label check
                // stops a second run from adding another copy.
                if (options.isNotEmpty() && host.subscriptionOptions.get(0).label != defaultSelectName) {
                    val gson = JsonHelper.gson
                    val optionsVo =
                        gson.fromJson(gson.toJson(host.subscriptionOptions.get(0)), OptionsVo::class.java)
                    optionsVo.label = defaultSelectName
                    optionsVo.name = defaultSelectName
                    optionsVo.value = optionsVo.label
                    optionsVo.setImgSrc("")
                    host.subscriptionOptions.add(0, optionsVo)
                }

                val preferences = activity.getSharedPres(host.prefsName)
                if (preferences != null) {
                    val editor = preferences.edit()
                    editor.putString(host.optionsKey, Gson().toJson(host.subscriptionOptions))
                    editor.apply()
                }

                var selectedIndex = -1

                val optionsList = host.collectOptions()
                for (index in optionsList.indices) {
                    val vo = optionsList[index]
                    // Options match by label. If several share the selected label, the last one
                    // sets selectedIndex, and optionsByLabel keeps the last option for each label.
                    vo.selected = host.selectedName == vo.label
                    if (vo.selected) {
                        selectedIndex = index
                    }
                    host.optionsByLabel[vo.label] = vo
                }
                if (optionsList.isNotEmpty()) {
                    // With no match, the host falls back to the default name and index 1. An empty
                    // list leaves the index at -1, so no selection is set below.
                    if (selectedIndex == -1) {
                        host.selectedName = defaultSelectName
                        selectedIndex = 1
                    }

                    if (null != host.currentNameView) {
                        host.currentNameView!!.text = host.selectedName
                    }
                }

                val adapter = NodeListAdapter(
                    activity,
                    R.layout.siting_xiao_item,
                    optionsList,
                    0,
                )
                adapter.itemMap = HashMap()
                if (null != host.nodeListView) {
                    host.nodeListView!!.adapter = adapter
                }
                if (selectedIndex >= 0) {
                    if (null != host.nodeListView) {
                        host.nodeListView!!.setSelection(selectedIndex)
                    }
                }
            }

            else -> {
                val preferences = activity.getSharedPres(host.prefsName)
                var jsonStr: String? = null
                if (preferences != null) {
                    // A missing key yields "[]". With no preferences the string stays null, Gson
                    // returns null for it, and the elvis operator gives an empty list, which
                    // triggers a reload.
                    jsonStr = preferences.getString(host.optionsKey, "[]")
                }
                val gs: Gson = Gson()

                host.subscriptionOptions = gs.fromJson<ArrayList<OptionsVo>?>(
                    jsonStr, OptionsListSettingsTypeToken().type
                ) ?: ArrayList()
                if (host.subscriptionOptions.isEmpty()) {
                    host.loadSubscriptions(activity)
                }

                host.refreshMode = 1
                host.updateTrafficUsage()
            }
        }
    }

}
