/*
 * Starts the delayed subscription step on the main thread and swallows whatever it throws.
 */
package app.callbacks

import com.xb.xboardnext.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubscribeLaunchCoroutine(private val fragment: HomeFragment, private val context: MainActivity) {

    suspend fun run() {
        // Runs the delay step on the main thread. runCatching swallows any exception, including
        // cancellation.
        runCatching {
            // A fresh SubscribeDelayCoroutine is built on every run, so no state carries over
            // between launches.
            withContext(Dispatchers.Main) { SubscribeDelayCoroutine(fragment, context).run() }
        }
    }
}
