/*
 * TaskSource owns a TaskHandle whose volatile done flag is turned on for good by setDone, and
 * other threads can see the change.
 */
package tasks

/** A task that becomes done. */
class TaskHandle {
    @Volatile
    var done = false
        private set

    fun setDone() {
        done = true
    }
}

/** The side that completes a task. */
class TaskSource {
    @JvmField
    val task = TaskHandle()
}

interface SuccessListener {
    fun onComplete(o: Any)
}
