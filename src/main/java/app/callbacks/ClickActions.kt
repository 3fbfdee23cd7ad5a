/*
 * A click listener that picks one of four behaviours by kind, casting target and the three untyped
 * arguments to the types that behaviour expects. A mismatch only shows up as a ClassCastException
 * when the view is clicked. Kind 0 moves search edit mode to another flex layout, kind 1 shows a
 * cached chat image, and kind 2 selects a plan. Any other kind switches the plan group tab and
 * rebuilds the plan list from the fragment's plans.
 */
package app.callbacks

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.plans.PlanGroupFragment
import app.plans.PlanListFragment
import com.google.android.flexbox.FlexboxLayout
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog
import com.xb.xboardnext.vo.PlanGroup
import com.xb.xboardnext.vo.PlanVo
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

class ClickActions(private val target: Fragment, private val arg1: Any?, private val arg2: Any?, private val arg3: Any?, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as SearchFragment
                val editLayout = arg1 as FlexboxLayout
                val hintView = arg2 as TextView?
                val toggleView = arg3 as TextView
                val currentEditing = fragment.editingLayout
                // A different layout still in edit mode goes through updateEditMode first, before
                // the clicked layout; clicking the layout already being edited skips this step.
                if (currentEditing != null && currentEditing != editLayout) {
                    fragment.updateEditMode(currentEditing)
                }
                // A null hint keeps the fragment's previous editHint.
                if (hintView != null) {
                    fragment.editHint = hintView
                }
                fragment.editToggle = toggleView
                fragment.updateEditMode(editLayout)
            }
            1 -> {
                val kefuFragment = target as MyKefu
                val chatId = arg1 as String
                val chatLog = arg2 as ChatLog
                val bitmap = arg3 as Bitmap
                val cacheDir = kefuFragment.requireContext().cacheDir
                // The cache name is the chat id followed by the log file's name, e.g. chat id "42"
                // and file "a.png" give "42a.png" in the cache dir.
                val cacheFileName = "$chatId${chatLog.file.name}"
                val cacheFile = File(cacheDir, cacheFileName)

                // If the file is not cached, the click does nothing.
                if (cacheFile.exists()) {
                    kefuFragment.showImage(bitmap, cacheFile)
                }
            }
            2 -> {
                val fragment = target as PlanListFragment
                fragment.selectPlan(arg1 as PlanVo, arg2 as Map<*, *>, arg3 as View, true)
            }
            else -> {
                val fragment = target as PlanGroupFragment
                val currentTabView = arg1 as View
                val tabTextView = arg2 as TextView
                val selectedGroup = arg3 as PlanGroup

                // The previously selected tab is set back to unselected with black text before the
                // clicked tab is marked.
                fragment.selectedTab?.let {
                    it.isSelected = false
                    val oldText = it.findViewById<TextView>(R.id.top_item_textview)
                    if (oldText != null) {
                        oldText.setTextColor(Color.parseColor("#000000"))
                    }
                }
                currentTabView.isSelected = true
                tabTextView.setTextColor(Color.parseColor("#ffffff"))
                fragment.selectedTab = currentTabView

                val groupId = selectedGroup.sid
                // Groups are keyed as "group" plus the sid, e.g. sid "3" looks up "group3"; a
                // missing entry leaves planIds null, so only the group_id match applies.
                val group = fragment.groups["group$groupId"] as PlanGroup?
                val planIds = group?.ids
                val filteredList = ArrayList<PlanVo>()
                val addedIds = LinkedHashMap<Any?, Any?>()

                // A plan matches if its group_id string equals the sid or its id is listed in the
                // group's ids. addedIds keeps a repeated id from being added twice, and plans stay
                // in the order first seen.
                for (item in fragment.plans) {
                    if (item.group_id.toString() == groupId ||
                        (planIds != null && planIds.contains(item.id.toString()))
                    ) {
                        if (addedIds[item.id] == null) {
                            filteredList.add(item)
                        }
                        addedIds[item.id] = item.id
                    }
                }

                // With no matching plans the old plan views stay on screen; otherwise they are
                // cleared and each plan is added, and a plan that throws is logged and skipped.
                if (filteredList.isNotEmpty()) {
                    val layout = fragment.planLayout
                    layout.removeAllViewsInLayout()

                    if (filteredList.isNotEmpty()) {
                        for (planItem in filteredList) {
                            try {
                                fragment.addPlanView(planItem, group)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }
}
