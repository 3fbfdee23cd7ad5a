/*
 * Tests awaitCloseInProducer. Inside a produce block it suspends until the channel is closed or
 * cancelled, then runs its block. A call from a child coroutine is refused with
 * IllegalStateException, and its block never runs.
 */
package app.util

import app.util.ProducerAwaitUtil.awaitCloseInProducer
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProducerAwaitUtilTest {
	@Test
	fun waitsForCloseThenRunsTheBlockAndRefusesOtherCoroutines() = runBlocking {
		val events = mutableListOf<String>()
		var refused: Throwable? = null
		// withTimeout makes the test fail instead of hanging if the producer's wait never ends.
		withTimeout(5000) {
			coroutineScope {
				val channel = produce<Int> {
					launch { refused = runCatching { awaitCloseInProducer { events.add("child") } }.exceptionOrNull() }
					send(1)
					awaitCloseInProducer { events.add("closed") }
				}
				assertEquals(1, channel.receive())
				// Cancelling from the consumer side is what wakes the producer's wait and runs its
				// block.
				channel.cancel()
			}
		}
		assertTrue(refused is IllegalStateException)
		// Only the producer's own block ran; the child's was refused before it could.
		assertEquals(listOf("closed"), events)
	}
}
