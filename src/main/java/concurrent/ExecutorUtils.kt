/*
 * closeExecutor stops new tasks, then blocks its caller, waiting a day at a time, until every
 * submitted task finishes.
 */
package concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

object ExecutorUtils {
    /** Shuts the executor down and waits until its tasks are done. */
    fun closeExecutor(executor: ExecutorService) {
        executor.shutdown()
        while (!executor.awaitTermination(1, TimeUnit.DAYS)) {
        }
    }
}
