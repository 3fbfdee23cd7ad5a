/*
 * Runs as the delayed step of the subscription launch, on the main thread through
 * SubscribeLaunchCoroutine. It reads stored data from MainActivity and changes the fragment's
 * refreshMode on that one thread.
 */
package app.callbacks

import com.xb.xboardnext.MainActivity
import kotlinx.coroutines.delay

class SubscribeDelayCoroutine(private val fragment: HomeFragment, private val context: MainActivity) {

    /**
     * After waiting one second, this requests the subscription only when none is stored, then,
     * while refreshMode is above zero, lowers it by one and refreshes the traffic usage.
     */
    suspend fun run() {
            // Suspends without blocking the main thread. If the coroutine is cancelled during the
            // wait, neither step below runs.
            delay(1000)
            if (context.getXbData("subscribe").isNullOrEmpty())
                context.initSubscribe();
            // Each run uses up one refresh. With refreshMode 2, two runs refresh the traffic and a
            // third does nothing.
            if (fragment.refreshMode > 0) {
                fragment.refreshMode -= 1
                fragment.updateTrafficUsage()
            }
    }
}
