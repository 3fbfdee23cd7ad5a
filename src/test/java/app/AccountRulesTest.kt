/*
 * Robolectric tests of the account screens' formatting rules. They cover MoneyUtils' cents
 * conversion and unwrapping, plus single rows that MultiTypeArrayAdapter builds in mode 2 for a
 * coupon and in mode 3 for a user notice.
 */
package app

import android.widget.ListView
import android.widget.TextView
import app.callbacks.MultiTypeArrayAdapter
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MyCouponVo
import com.xb.xboardnext.vo.NoticeUserVo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.MoneyUtils

/** The money figures and the notice and coupon rows the account screens rest on. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
	/**
	 * The Robolectric application is the context for inflating rows and for the ListView parent.
	 */
	private val context = RuntimeEnvironment.getApplication()

	@Test
	fun moneyInCentsShowsAsYuan() {
		assertEquals("123.45", MoneyUtils.formatCents(12345))
		// formatAmount also divides by 100, so 5.0 means five cents.
		assertEquals("0.05", MoneyUtils.formatAmount(5.0))
		// Both status and data are present, so only data's JSON comes back.
		assertEquals("""{"codes":[]}""", MoneyUtils.unwrap("""{"status":"success","data":{"codes":[]}}""", "status"))
	}

	/**
	 * Builds a one-item adapter and asks it for row 0 with no recycled view, so each call inflates
	 * the layout afresh.
	 */
	private fun row(mode: Int, layout: Int, item: Any) =
		MultiTypeArrayAdapter(context, layout, listOf(item), mode).getView(0, null, ListView(context))

	@Test
	fun couponRowExpiredAndUnlimited() {
		// An etime one day before now makes the coupon show as expired. With limitUse -1 and
		// limitUser 0, both limit rows show as unlimited.
		val vo = MyCouponVo().apply { name = "券"; code = "C1"; etime = System.currentTimeMillis() - 86_400_000L; limitUse = -1; limitUser = 0 }
		val row = row(2, R.layout.my_coupons_item, vo)
		assertEquals("已过期", row.findViewById<TextView>(R.id.item_dewtime).text)
		assertEquals("每个账号可用次数: 无限制", row.findViewById<TextView>(R.id.item_onlyone).text)
		assertEquals("当前剩余数量: 无限制", row.findViewById<TextView>(R.id.item_lefts).text)
	}

	@Test
	fun readNoticeRowIsGreyWithoutMark() {
		// A read notice must draw its title grey and hide the unread mark.
		val vo = NoticeUserVo().apply { read = "Y"; notice = NoticeUserVo.Notice().apply { name = "n"; etime = 0 } }
		val row = row(3, R.layout.vt_home_msg, vo)
		assertEquals(android.graphics.Color.parseColor("#aaaaaa"), row.findViewById<TextView>(R.id.item_title).currentTextColor)
		// INVISIBLE rather than GONE, so the mark keeps its space in the row.
		assertEquals(android.view.View.INVISIBLE, row.findViewById<android.view.View>(R.id.item_unread).visibility)
	}
}
