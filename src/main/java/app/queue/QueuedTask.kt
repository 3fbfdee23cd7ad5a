package app.queue

import java.util.concurrent.Executor

/** A task waiting in a serial queue with the executor it is to run on. */
class QueuedTask(@JvmField val runnable: Runnable, @JvmField val executor: Executor)
