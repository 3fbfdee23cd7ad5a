/*
 * Waits half a second, adds the size of the flat subscription list to the size of every grouped
 * list, shows that total in a success toast and then turns the view back on. For example, 3 flat
 * options and groups of 2 and 4 give a count of 9.
 */
package app.callbacks

import android.view.View
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import kotlinx.coroutines.delay

class CountOptionsCoroutine(
    private val fragment: HomeFragment,
    private val activity: MainActivity,
    private val view: View
) {
    suspend fun execute() {
        delay(500)
        var count = fragment.subscriptionOptions.size
        fragment.groupedOptions.keys.forEach { key ->
            count += fragment.groupedOptions[key]!!.size
        }
        activity.showToaskSuccess(String.format(fragment.getString(R.string.subscriptions_updated_count), count))
        view.isEnabled = true
    }
}
