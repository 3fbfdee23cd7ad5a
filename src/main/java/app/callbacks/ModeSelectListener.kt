/*
 * Saves the chosen proxy mode whenever the spinner selection changes, and applies it at once if
 * the service is running.
 */
package app.callbacks

import android.view.View
import android.widget.AdapterView
import com.xb.xboardnext.MainActivity
import io.nekohasekai.sfa.constant.Status

class ModeSelectListener(
    private val adapter: MultiTypeArrayAdapter,
    private val activity: MainActivity,
    private val options: ArrayList<String>,
    private val fragment: HomeFragment
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        // The display label is stored as it is, while the fragment and the service get the
        // internal name.
        val selectedMode = adapter.getItem(pos) as String
        activity.updateXbData("home_selectMode", selectedMode)
        // 将选中的展示文案换成实际的模式名
        var actualMode = selectedMode
        // options[0], [1] and [2] become "Rule", "direct" and "global"; for example, choosing
        // options[1] gives "direct". Because replace works on substrings, a label that merely
        // contains an option string is rewritten only in that part. options must hold at least
        // three entries.
        actualMode = actualMode.replace(options[0], "Rule")
        actualMode = actualMode.replace(options[1], "direct")
        actualMode = actualMode.replace(options[2], "global")
        fragment.selectedMode = actualMode
        // When the service is not started, only the stored value and fragment.selectedMode change.
        if (activity.statusFlow.value == Status.Started) {
            activity.setClashMode(actualMode)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
