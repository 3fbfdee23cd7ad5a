/*
 * Robolectric tests of the plans tab and OrderFragment against the panel that PanelScreenTest
 * provides. One test walks from a group tab to a plan, a period, a payment method, a submitted
 * order and its pay link, then checks that a second order is refused. The other test traces how
 * the payable amount follows the account balance and the chosen method's fee. All amounts are in
 * cents: price_num 1000 and balance 400 are shown as 6.00.
 */
package app.plans

import android.content.Context
import android.os.Looper
import testing.PanelScreenTest
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.MultiClickListener
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.PaymentVo
import com.xb.xboardnext.vo.PlanVo
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import order.OrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Ordering a plan from the plans tab against the panel stand-in, and the fee and price rules of the order screen. */
@RunWith(RobolectricTestRunner::class)
class PlansTabTest : PanelScreenTest() {
	private lateinit var main: MainActivity

	/**
	 * Registers a fresh account, stores its Bearer auth as the login in the "4" preferences, and
	 * only then builds MainActivity, so the activity starts signed in.
	 */
	@Before
	fun start() {
		post("/api/v1/passport/comm/sendEmailVerify", """{"email":"p@x.io"}""")
		// panel.codeFor returns the code that the verify call just issued, so the registration
		// passes.
		val reply = post("/api/v1/passport/auth/register", """{"email":"p@x.io","password":"secret1","email_code":"${panel.codeFor("p@x.io")}"}""")
		// The auth value is cut from the raw reply by pattern instead of being parsed as JSON.
		val auth = Regex("Bearer \\w+").find(reply)!!.value
		context.getSharedPreferences("4", Context.MODE_PRIVATE).edit().putString("login", """{"auth_data":"$auth","email":"p@x.io"}""").commit()
		main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
	}

	private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

	/**
	 * Opens OrderFragment directly on a given plan with the monthly period. commitNow makes the
	 * binding exist before the test reads it.
	 */
	private fun orderScreen(plan: PlanVo): OrderFragment {
		val f = OrderFragment().also { it.plan = plan; it.period = "month_price" }
		main.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
		return f
	}

	@Test
	fun pickGroupAndPlanChooseMethodOrderAndGetTheUnpaidOrdersLink() {
		main.findViewById<View>(R.id.nav_plan).performClick()
		// Idling the main looper lets the tab switch and any work it posted finish.
		shadowOf(Looper.getMainLooper()).idle()
		val tab = main.getFragments()[1] as PlanGroupFragment
		// The plans load from the panel on another thread, and the first group shows two of them.
		await { tab.planLayout.childCount == 2 }
		assertEquals("基础套餐", text(tab.planLayout.getChildAt(0), R.id.plan_name))
		// Clicking the second group tab redraws the list at once with that group's single plan; no
		// idle is needed.
		tab.view!!.findViewById<LinearLayout>(R.id.plan_tabs).getChildAt(1).performClick()
		assertEquals(1, tab.planLayout.childCount)
		tab.planLayout.getChildAt(0).performClick()
		shadowOf(Looper.getMainLooper()).idle()

		// The plan details screen is found by its FF_plan tag, and its first period row is the
		// one-off price.
		val periods = main.supportFragmentManager.findFragmentByTag("FF_plan")!!.view!!.findViewById<LinearLayout>(R.id.plan_layout)
		assertEquals("一次性　￥15.00", text(periods.getChildAt(0), R.id.plan_content))
		periods.getChildAt(0).performClick()
		shadowOf(Looper.getMainLooper()).idle()
		val order = main.supportFragmentManager.findFragmentByTag("FF_order") as OrderFragment
		val b = order.binding!!
		// Before a method is chosen, the amount is exactly the plan's 15.00.
		assertEquals("应付：￥15.00", b.orderPrice.text.toString())
		await { b.orderPayments.childCount == 2 }
		b.orderPayments.getChildAt(0).performClick()  // 支付宝, 2.5 %
		// 15.00 plus 2.5 % is 15.375, shown as 15.38.
		assertEquals("应付：￥15.38", b.orderPrice.text.toString())

		b.orderSubmit.performClick()
		// Submitting creates the order on the panel, and the dropdown with the pay link appears
		// once the answer arrives.
		await { b.orderDropdown.visibility == View.VISIBLE }
		val link = b.qrLinkText.text.toString()
		assertTrue(link, link.startsWith(panel.url + "/pay?trade_no="))
		// The link ends in the stored order's trade_no.
		assertEquals(link.substringAfter("="), order.order!!.trade_no)
		val page = OkHttpClient().newCall(Request.Builder().url(link).build()).execute().use { it.body.string() }
		// The panel's pay page shows 15.38, so the order was created with the method's fee
		// included.
		assertTrue(page, page.contains("待支付：15.38 元"))
		b.orderClose.performClick()  // the dropdown fades out and the QR link resets
		// One second of looper time lets the fade-out finish before visibility and the link text
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
		assertEquals(View.GONE, b.orderDropdown.visibility)
		assertEquals("", b.qrLinkText.text.toString())

		b.orderSubmit.performClick()  // the first order still waits
		// The panel refuses a new order while the first is unpaid, and the refusal reaches the
		// user as this toast.
		await { ShadowToast.getTextOfLatestToast()?.toString() == "您有未付款或开通中的订单，请稍后再试或将其取消" }
	}

	@Test
	fun feeIsPercentOfWhatIsLeftElseFixedAndFollowsTheMethod() {
		await { main.getXbData("info") != null }  // the start's own user-info load has landed
		// The balance is raised to 400 and initInfo reloads the user info; the wait below holds
		// until main.balance shows the new figure.
		panel.addBalance("p@x.io", 400)
		main.initInfo()
		await { main.balance == 400.0 }
		val f = orderScreen(PlanVo().also { it.price_num = 1000.0 })
		val b = f.binding!!
		// 1000 minus the 400 balance leaves 600 cents, shown as 6.00.
		assertEquals("应付：￥6.00", b.orderPrice.text.toString())
		val chosen = Ref.ObjectRef<View?>()
		// Inflates a payment row off-screen and clicks it through MultiClickListener, as choosing
		// a method on screen would; chosen carries the previously chosen row from one pick to the
		// next.
		fun pick(percent: String?, fixed: Int) {
			val row = main.layoutInflater.inflate(R.layout.item_payment, b.orderPayments, false)
			val pay = PaymentVo().also { it.handling_fee_percent = percent; it.handling_fee_fixed = fixed }
			MultiClickListener(chosen, f, pay, row.findViewById(R.id.item_cb), row, 1).onClick(row)
		}
		pick("5", 100)  // percent wins: 5 % of 1000 - 400
		// 5 % of the 600 left is 30 cents, which is held in method_value.
		assertEquals(30.0, f.currentPlan().method_value, 0.0)
		// 600 + 30 = 630 cents.
		assertEquals("应付：￥6.30", b.orderPrice.text.toString())
		pick(null, 100)  // fixed fee, the old one never carries over
		// 600 + the 100 fixed fee = 700 cents.
		assertEquals("应付：￥7.00", b.orderPrice.text.toString())
		// A "0" percent with no fixed fee adds nothing.
		pick("0", 0)
		assertEquals("应付：￥6.00", b.orderPrice.text.toString())

		panel.addBalance("p@x.io", 1100)  // the balance covers the price: only the fee is left
		main.initInfo()
		// The balance is now 400 + 1100 = 1500, more than the 1000 price.
		await { main.balance == 1500.0 }
		pick(null, 100)
		// The plan part falls to zero and the fixed fee is not covered by the balance, so the
		// amount is 100 cents.
		assertEquals("应付：￥1.00", b.orderPrice.text.toString())
	}
}
