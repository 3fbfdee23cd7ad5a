/*
 * Tests DateUtil's formatting: a valid pattern is applied, and a bad pattern or a null date falls
 * back to the current time. Relative day names give today or yesterday with the weekday, and any
 * other date gives its full date with the weekday.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateUtilTest {
	@Test
	fun formatDateFallsBackToNowOnABadPattern() {
		assertEquals("2024-03-01", DateUtil.formatDate(SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse("2024-03-01"), "yyyy-MM-dd"))
		val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
		// Only the first 13 characters, date and hour, are compared, so the check holds unless the
		// hour turns during the test.
		assertTrue(DateUtil.formatDate(Date(), "bad pattern q").startsWith(now.substring(0, 13)))
		assertTrue(DateUtil.formatDate(null, "yyyy").startsWith(now.substring(0, 13)))
	}

	@Test
	fun relativeDayNamesTodayYesterdayAndTheWeekday() {
		val cal = Calendar.getInstance()
		val weekdays = listOf("星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the list.
		assertEquals("今天 " + weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1], DateUtil.formatRelativeDay(cal.time))
		cal.add(Calendar.DAY_OF_MONTH, -1)
		assertEquals("昨天 " + weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1], DateUtil.formatRelativeDay(cal.time))
		val old = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).parse("2024/03/04")
		// An older date falls back to yyyy/MM/dd plus the weekday, and 2024-03-04 is a Monday.
		assertEquals("2024/03/04 星期一", DateUtil.formatRelativeDay(old))
	}
}
