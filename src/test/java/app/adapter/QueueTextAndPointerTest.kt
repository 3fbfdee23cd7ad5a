/*
 * Tests ResponseCallback as a serial queue that hands an executor one task at a time, and as a set
 * of counters that answer true only on zero-to-one and one-to-zero steps. It also tests
 * ViewAdapterHolder as a visitor that collects text and as a differ that keeps each pointer's
 * previous state.
 */
package app.adapter

import app.callback.ResponseCallback
import collection.LongObjectMap
import common.SaveResponseCallback
import html.Element
import html.HtmlNode
import html.HtmlText
import html.Tag
import input.PointerChange
import input.PointerEventData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/** The serial queue and counters of app.callback.ResponseCallback, and ViewAdapterHolder's text and pointer kinds. */
class QueueTextAndPointerTest {
	@Test
	fun queueRunsOneTaskAtATimeInOrderThenGoesIdle() {
		val q = ResponseCallback(1, 0.toByte())
		val pending = ArrayList<Runnable>()
		// The executor only records tasks, so the test decides when each queued runnable runs.
		val ex = Executor { pending.add(it) }
		val log = ArrayList<Int>()
		q.execute({ log.add(1) }, ex)
		q.execute({ log.add(2) }, ex)
		// While the first task is pending, the second waits inside the queue, and only one
		// runnable reaches the executor.
		assertEquals(1, pending.size)
		assertTrue(q.isActive())
		pending.removeAt(0).run()
		// Running the first task hands the next one to the executor.
		assertEquals(1, pending.size)
		pending.removeAt(0).run()
		assertEquals(listOf(1, 2), log)
		// Once the last task has run, the queue is idle again.
		assertFalse(q.isActive())
		// An executor that rejects the hand-off must not leave the queue marked active, and the
		// call returns normally.
		q.execute({ log.add(3) }, { throw RejectedExecutionException() })
		assertFalse(q.isActive())
	}

	@Test
	fun countersAnswerOnlyTheZeroToOneAndOneToZeroSteps() {
		val c = ResponseCallback(3)
		// Counters 0 and 1 both go from zero to one, so the result is true.
		assertTrue(c.acquire(intArrayOf(0, 1)))
		// Counter 1 goes from one to two, which is not a zero-to-one step, so the result is false.
		assertFalse(c.acquire(intArrayOf(1)))
		// Counter 1 goes from two back to one, so the result is false.
		assertFalse(c.release(intArrayOf(1)))
		// Counter 1 goes from one to zero, so the result is true.
		assertTrue(c.release(intArrayOf(1)))
	}

	/**
	 * A recursive depth-first walk: head is called before a node's children and tail after them,
	 * and the depth grows by one per level.
	 */
	private fun walk(v: ViewAdapterHolder, n: HtmlNode, d: Int = 0) {
		v.head(d, n)
		if (n is Element) n.children.toList().forEach { walk(v, it, d + 1) }
		v.tail(d, n)
	}

	@Test
	fun textAccumulationCollapsesSpacesAndBreaksBlocks() {
		val sb = StringBuilder()
		val root = Element(Tag("div", 4)).appendChild(Element(Tag("p", 4)).appendChild(HtmlText("  Hello   world ")))
			.appendChild(Element(Tag("p", 4)).appendChild(HtmlText("next")))
			.appendChild(Element(Tag("br", 0))).appendChild(HtmlText("x")).appendChild(Element(Tag("b", 0)).appendChild(HtmlText("bold")))
		// Runs of whitespace collapse to one space, one space separates "next" from "x", and the
		// inline b joins "x" and "bold" with no gap.
		walk(ViewAdapterHolder(99, sb), root)
		assertEquals(" Hello world next xbold", sb.toString())  // one leading space: the caller trims, as jsoup does
	}

	@Test
	fun pointerDiffKeepsThePreviousStateOfEachPointer() {
		val v = ViewAdapterHolder(0)
		val view = androidx.compose.ui.platform.AndroidComposeView { it - 100 }
		// Builds an event keyed 1, the key that diff reads back. Its fourth argument is pos +
		// 1000, and the view's lambda subtracts 100 from it.
		fun ev(t: Long, pos: Long, down: Boolean) = PointerEventData(1, t, pos, pos + 1000, down, 1f, 1, emptyList<Any>(), 0, pos)
		// Feeds one event through diffAndUpdate and takes the change recorded for key 1.
		fun diff(e: PointerEventData) = (v.diffAndUpdate(SaveResponseCallback(0, listOf(e), null), view).first as LongObjectMap).get(1) as PointerChange
		// With no earlier state, the previous fields repeat this event's own time and position,
		// and previousDown is false.
		val first = diff(ev(10, 5, true))
		assertEquals(10L, first.previousUptime)
		assertEquals(5L, first.previousPosition)
		assertFalse(first.previousDown)
		// This change reports the first event: time 10, position 5 + 1000 = 1005 mapped by the
		// view to 905, and down true.
		val second = diff(ev(20, 7, false))
		assertEquals(10L, second.previousUptime)
		assertEquals(905L, second.previousPosition)
		assertTrue(second.previousDown)
		// The second event was up, so its state was not kept, and the third event again reports
		// its own time with previousDown false.
		val third = diff(ev(30, 9, true))
		assertFalse(third.previousDown)
		assertEquals(30L, third.previousUptime)
	}
}
