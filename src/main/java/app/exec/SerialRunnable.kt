/*
 * Wraps one queued task so that the queue always advances, whether the task returns or throws.
 */
package app.exec

import app.callback.ResponseCallback

/** Runs one task of a serial queue (kind 4), then lets the queue start its next task. */
class SerialRunnable(val kind: Int, private val queue: ResponseCallback, private val task: Runnable) : Runnable {
    override fun run() {
        try {
            task.run()
        } finally {
            // Because this runs in finally, a failing task still starts the next one, and its
            // exception still propagates.
            queue.runNext()
        }
    }
}
