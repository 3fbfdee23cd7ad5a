/*
 * Suspends a channel producer until its channel closes or the wait is cancelled, then runs a
 * cleanup block.
 */
package app.util

import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine

object ProducerAwaitUtil {
    suspend fun ProducerScope<*>.awaitCloseInProducer(block: () -> Unit) {
        // Only the producer's own coroutine passes, because the current Job must be this scope
        // itself.
        if (kotlin.coroutines.coroutineContext[Job] !== this) {
            throw IllegalStateException("awaitClose() can only be invoked from the producer context")
        }
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                invokeOnClose {
                    continuation.resume(Unit)
                }
            }
        } finally {
            // Runs on close and on cancellation alike.
            block()
        }
    }
}
