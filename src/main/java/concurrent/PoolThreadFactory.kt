/*
 * Creates plain threads for a pool, each made daemon or not by the constructor flag.
 */
package concurrent

import java.util.concurrent.ThreadFactory

/** Makes the pool's threads, daemon or not as asked. */
class PoolThreadFactory(private val daemon: Boolean) : ThreadFactory {
	override fun newThread(r: Runnable): Thread = Thread(r).apply { isDaemon = daemon }
}
