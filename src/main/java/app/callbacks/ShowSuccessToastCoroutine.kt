/*
 * Waits half a second, shows a success toast with the number held in the shared IntRef and then
 * turns the view back on.
 */
package app.callbacks

import android.view.View
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

class ShowSuccessToastCoroutine(
    private val activity: MainActivity,
    private val fragment: HomeFragment,
    private val successCount: Ref.IntRef,
    private val view: View
) {
    suspend fun execute() {
        delay(500)
        // The count is read only after the delay, so increments made during the wait are included.
        activity.showToaskSuccess(String.format(fragment.getString(R.string.subscriptions_updated), successCount.element))
        view.isEnabled = true
    }
}
