/*
 * Drives the account tab's screens inside MainActivity under Robolectric against a local panel
 * server. The @Before method registers an account and saves it as signed in. tab() shows the tab,
 * and open() taps a named menu row and returns the fragment added under "FF_" plus that name. The
 * small helpers read the latest toast, the clipboard and the newest dialog. Replies arrive off the
 * main thread, so checks wait with PanelScreenTest's await and use tick where a screen polls on a
 * timer. invitees() creates commission data over HTTP before a screen opens.
 */
package com.xb.xboardnext.ui

import android.content.ClipboardManager
import testing.PanelScreenTest
import android.content.Context
import android.app.NotificationManager
import android.webkit.WebView
import android.net.Uri
import android.webkit.WebResourceRequest
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.home.InviteFragment
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.kefu.MyKefu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The account tab's screens against the panel stand-in, from MyFragment's menu as the user taps it. */
@RunWith(RobolectricTestRunner::class)
class AccountTabTest : PanelScreenTest() {
	/**
	 * Raises await's limit to 20 seconds because several flows here need more than one network
	 * round trip.
	 */
	override val awaitMillis = 20_000L
	private lateinit var auth: String
	private val email = "me@example.com"

	@Before
	fun start() {
		post("/api/v1/passport/comm/sendEmailVerify", """{"email":"$email"}""")
		// The auth token is taken from the "Bearer <token>" text in the register reply; !! throws
		// if the reply has none.
		auth = Regex("Bearer (\\w+)").find(post("/api/v1/passport/auth/register",
			"""{"email":"$email","password":"secret12","email_code":"${panel.codeFor(email)}"}"""))!!.groupValues[1]
		// The saved login record carries only the email and auth_data, which the screens attach to
		// their requests.
		context.getSharedPreferences("4", Context.MODE_PRIVATE).edit().putString("username", email).putString("password", "secret12")
			.putString("login", """{"email":"$email","auth_data":"$auth"}""").commit()
	}

	/**
	 * Advances the main looper's virtual clock, so delayed and repeating tasks run without any
	 * real time passing.
	 */
	private fun tick(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

	/** The main screen with the account tab shown. */
	private fun tab(): MyFragment {
		val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		a.findViewById<View>(R.id.nav_profile).performClick()
		// Idling runs the fragment transaction that the tab click posted.
		shadowOf(Looper.getMainLooper()).idle()
		// The cast fails with ClassCastException unless index 3 of the activity's fragment list is
		// the account tab.
		return a.getFragments()[3] as MyFragment
	}

	/** Taps the menu row [name] and returns the screen it opened. */
	private fun open(f: MyFragment, name: String): Fragment {
		// An unknown name gives -1; the tag lookup below then fails on !!.
		val i = f.options.indexOfFirst { it.name == name }
		f.view!!.findViewById<ListView>(R.id.my_list).performItemClick(null, i, i.toLong())
		// Without this, the fragment added by the click would not be findable yet.
		f.parentFragmentManager.executePendingTransactions()
		return f.parentFragmentManager.findFragmentByTag("FF_$name")!!
	}

	private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
	/**
	 * Reads the first item of the primary clip; throws if nothing has been copied.
	 */
	private fun clip() = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
	private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

	@Test
	fun accountInfoIsPolledAndTheUpdateDialogShows() {
		val f = tab()
		// One second of looper time lets the tab's first poll go out before the wait.
		tick(1)
		// MainActivity caches the polled account info under "info". Waiting until it holds this
		// email proves the reply for this account arrived.
		await { (f.activity as MainActivity).getXbData("info")?.contains(email) == true }
		assertTrue(f.view!!.findViewById<TextView>(R.id.my_header).text.contains(email))
		// The update dialog appears only after a version check replies, so its title view is
		// awaited before the text is compared.
		await { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewById<TextView>(R.id.update_item_title) != null }
		assertEquals("发现新版本 9.9.9", dialog().findViewById<TextView>(R.id.update_item_title).text)
	}

	@Test
	fun inviteCodesLinkAndTransferWarnings() {
		val inv = open(tab(), "my_invite") as InviteFragment
		await { (inv.activity as MainActivity).getXbData("${inv.prefix}invite") != null }  // the loaders have no order: a first fetch's late answer would list no codes
		inv.createInvite.performClick()
		await { inv.itemInviteCode.childCount == 1 }
		// The copy button of a code row opens the dialog in which the code can be renamed or
		// deleted.
		inv.itemInviteCode.getChildAt(0).findViewById<View>(R.id.copy_code).performClick()
		dialog().findViewById<EditText>(R.id.code_name).setText("MYCODE1")
		dialog().findViewById<Button>(R.id.save_code).performClick()
		await { inv.itemInviteCode.getChildAt(0).findViewById<TextView>(R.id.order_num).text == "MYCODE1" }
		inv.shareInvite1.performClick()
		// The share link is the panel address with the code as its code query parameter.
		assertEquals("${panel.url}/?code=MYCODE1", clip())
		inv.itemInviteCode.getChildAt(0).findViewById<View>(R.id.copy_code).performClick()
		dialog().findViewById<Button>(R.id.del_code).performClick()
		await { inv.itemInviteCode.childCount == 0 }
		// With no codes left, the first tap on share creates one, and the second tap copies a link
		// for it.
		inv.shareInvite1.performClick()
		await { inv.itemInviteCode.childCount == 1 }
		inv.shareInvite1.performClick()
		assertEquals("${panel.url}/?code=${inv.itemInviteCode.getChildAt(0).findViewById<TextView>(R.id.order_num).text}", clip())
		inv.transferBtn.performClick()
		// The empty transfer and withdraw forms are refused by a toast without a request, so these
		// checks need no wait.
		dialog().findViewById<Button>(R.id.submit_transfer).performClick()
		assertEquals("请输入转入金额", toast())
		inv.withdrawBtn.performClick()
		dialog().findViewById<Button>(R.id.submit_transfer).performClick()
		assertEquals("请输入提现账号", toast())
	}

	@Test
	fun transferOpensBeforeTheInviteFiguresHaveCome() {
		context.getSharedPreferences("0", Context.MODE_PRIVATE).edit().putString("home_url", "http://127.0.0.1:9").commit() // no panel answers
		val inv = open(tab(), "my_invite") as InviteFragment
		inv.transferBtn.performClick()
		// The transfer dialog still opens when no invite figures have loaded, and shows 0 as its
		// title.
		assertEquals("0", dialog().findViewById<TextView>(R.id.dia_title).text.toString())
	}

	/** [n] friends sign up with an invite code of this account and pay for [plan] a year. */
	private fun invitees(n: Int, plan: Int) {
		post("/api/v1/user/invite/save?auth_data=$auth", "{}")
		// fetch lists the codes that save created, and the first "code" in the reply is used.
		val code = Regex("\"code\":\"(\\w+)\"").find(post("/api/v1/user/invite/fetch?auth_data=$auth", "{}"))!!.groupValues[1]
		repeat(n) {
			// Each friend gets a distinct address from the repeat index; for n=2 these are friend0
			// and friend1.
			val mail = "friend$it@example.com"
			post("/api/v1/passport/comm/sendEmailVerify", """{"email":"$mail"}""")
			val friend = Regex("Bearer (\\w+)").find(post("/api/v1/passport/auth/register",
				"""{"email":"$mail","password":"secret12","email_code":"${panel.codeFor(mail)}","invite_code":"$code"}"""))!!.groupValues[1]
			// The order save reply's data is the trade number. markPaid completes that order, so
			// the panel credits commission to the inviter.
			panel.markPaid(Regex("\"data\":\"(\\w+)\"").find(post("/api/v1/user/order/save?auth_data=$friend", """{"plan_id":$plan,"period":"year_price"}"""))!!.groupValues[1])
		}
	}

	@Test
	fun commissionFiguresFollowAnInviteesPayment() {
		invitees(1, 1)
		val inv = open(tab(), "my_invite") as InviteFragment
		// One paid year of plan 1 gives 10.00. binding is null until the view exists, hence the
		// safe calls inside await.
		await { inv.binding?.totalCommission?.text == "累计获得佣金：10.00元" }
		assertEquals("已注册用户数：1人", inv.binding!!.registeredCount.text)
		assertEquals("佣金：￥10.00元", inv.binding!!.commission.text)
	}

	@Test
	fun withdrawalMakesAnOrderThatIsConfirmed() {
		invitees(4, 2)
		val inv = open(tab(), "my_invite") as InviteFragment
		// Four paid years of plan 2 give 100.00, which is 25.00 each, and the withdrawal draws on
		// that balance.
		await { inv.binding?.commission?.text == "佣金：￥100.00元" }
		inv.withdrawBtn.performClick()
		dialog().findViewById<EditText>(R.id.data_name).setText("me@alipay")
		dialog().findViewById<Button>(R.id.submit_transfer).performClick()
		// The withdrawal becomes one row in the withdrawal list. It stays pending until its done
		// button and the confirm dialog complete it.
		await { inv.itemInviteM2.childCount == 1 }
		val row = inv.itemInviteM2.getChildAt(0)
		assertEquals("待确认", row.findViewById<TextView>(R.id.order_status).text)
		assertEquals("me@alipay", row.findViewById<TextView>(R.id.account).text)
		row.findViewById<View>(R.id.btn_done).performClick()
		dialog().findViewById<Button>(R.id.ok_done).performClick()
		await { inv.itemInviteM2.getChildAt(0).findViewById<TextView>(R.id.order_status).text == "已完成" }
	}

	@Test
	fun orderTapCopiesTradeNumber() {
		// The data of the order save reply is the trade number that tapping the order row must
		// copy.
		val trade = Regex("\"data\":\"(\\w+)\"").find(post("/api/v1/user/order/save?auth_data=$auth", """{"plan_id":1,"period":"month_price"}"""))!!.groupValues[1]
		val list = open(tab(), "my_order").view!!.findViewById<ListView>(R.id.my_list_view)
		await { list.adapter?.count == 1 }
		list.performItemClick(null, 0, 0)
		assertEquals(trade, clip())
	}

	@Test
	fun noticeIsMarkedAndOpensItsDetail() {
		panel.addNotice("维护通知", "<p>今晚维护</p>")
		val f = tab()
		val list = open(f, MyFragment.NOTICES).view!!.findViewById<ListView>(R.id.my_list_view)
		// The awaited count of 2 includes the notice added above.
		await { list.adapter?.count == 2 }
		// Row 0 is built directly through the adapter to read its unread marker before the tap.
		val row = list.adapter.getView(0, null, list)
		assertEquals(View.VISIBLE, row.findViewById<View>(R.id.item_unread).visibility)
		list.performItemClick(row, 0, 0)
		f.parentFragmentManager.executePendingTransactions()
		// The detail screen is added under the tag FF_my_msg1.
		val detail = f.parentFragmentManager.findFragmentByTag("FF_my_msg1")!!.view!!
		assertEquals("维护通知", detail.findViewById<TextView>(R.id.notice_title).text)
		// Opening the detail marks the notice read on the panel. The list is fetched again until a
		// read flag of Y shows up.
		await { post("/api/usconf/client/user/notice/list?auth_data=$auth", "{}").contains("\"read\":\"Y\"") }
	}

	@Test
	fun couponsShowDaysLeftAndLimits() {
		// The expiry is 30 days ahead in milliseconds (30 × 86,400,000), so the row reads 30 days.
		// The per-account limit of 1 is the one sent here, and 100 remaining comes from the panel.
		post("/api/usconf/client/conf/user/coupon/save?auth_data=$auth", """{"code":"WELCOME10","name":"新用户九折","etime":${System.currentTimeMillis() + 30 * 86_400_000L},"limitUser":1}""")
		val list = open(tab(), "my_coupon").view!!.findViewById<ListView>(R.id.my_list_view)
		await { list.adapter?.count == 1 }
		val row = list.adapter.getView(0, null, list)
		assertEquals("30天后到期", row.findViewById<TextView>(R.id.item_dewtime).text)
		assertEquals("每个账号可用次数: 1次", row.findViewById<TextView>(R.id.item_onlyone).text)
		assertEquals("当前剩余数量: 100次", row.findViewById<TextView>(R.id.item_lefts).text)
	}

	@Test
	fun supportChatSendsAndPollsReplies() {
		val kefu = open(tab(), "my_kefu") as MyKefu
		val messages = kefu.view!!.findViewById<android.widget.LinearLayout>(R.id.kefu_messages)
		kefu.view!!.findViewById<EditText>(R.id.kefu_input).setText("你好")
		kefu.view!!.findViewById<View>(R.id.kefu_send).performClick()
		await { messages.childCount == 1 }
		panel.staffReply(email, "您好，请讲")
		// The staff reply appears only once the chat polls, which three seconds of looper time
		// allow.
		tick(3)
		await { messages.childCount == 2 }
		assertEquals("客服：您好，请讲", (messages.getChildAt(1) as TextView).text)
	}

	@Test
	fun guestRowsGoToLoginAndTheClientConfigIsKept() {
		// Clearing preference file "4" removes the saved login, so the tab runs as a guest.
		context.getSharedPreferences("4", Context.MODE_PRIVATE).edit().clear().commit()
		val f = tab()
		val a = f.activity as MainActivity
		// The client config is still fetched and stored for a guest; webServer equals the panel
		// address.
		await { a.getXbData("webServer") == panel.url }
		shadowOf(a).nextStartedActivity  // the start's own redirect of a screen without saved credentials
		val i = f.options.indexOfFirst { it.name == "my_invite" }
		f.view!!.findViewById<ListView>(R.id.my_list).performItemClick(null, i, i.toLong())
		// A guest's tap on a row that needs an account starts LoginActivity instead of opening the
		// screen.
		assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
	}

	@Test
	fun noticeNotificationOpensTheNoticesRow() {
		panel.addNotice("维护通知", "今晚维护")
		val f = tab()
		val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
		// Each round of await advances the clock one second, until the polled notice has been
		// posted as a system notification.
		await { tick(1); manager.allNotifications.isNotEmpty() }
		val intent = shadowOf(manager.allNotifications[0].contentIntent).savedIntent
		// The PendingIntent's saved intent is delivered to a fresh MainActivity with newIntent,
		// and it must open the notices screen there.
		val main = Robolectric.buildActivity(MainActivity::class.java).setup().newIntent(intent).get()
		main.supportFragmentManager.executePendingTransactions()
		assertNotNull(main.supportFragmentManager.findFragmentByTag("FF_" + MyFragment.NOTICES))
		assertTrue(f.isAdded)
	}

	@Test
	fun panelPagesLoadInTheWebViewAndPaymentLinksOpenOutside() {
		val mine = open(tab(), "open_mine").view!!
		val web = mine.findViewById<WebView>(R.id.mine_web_view)
		// The open_mine row loads the panel's /app page into its WebView.
		assertEquals(panel.url + "/app", shadowOf(web).lastLoadedUrl)
		// the loading overlay covers the page while it loads and leaves it shown once loaded
		shadowOf(web).webChromeClient.onProgressChanged(web, 50)
		assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.mine_web_layout).visibility)
		shadowOf(web).webChromeClient.onProgressChanged(web, 100)
		assertEquals(View.GONE, mine.findViewById<View>(R.id.mine_web_layout).visibility)
		assertTrue(web.isShown)
		// Once loaded, the page receives the session through window.initData with the auth token.
		// Ticking inside await lets that posted call run.
		await { tick(1); shadowOf(web).lastEvaluatedJavascript?.contains(auth) == true }
		assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("window.initData("))
		// A request for a non-web scheme. Returning true from shouldOverrideUrlLoading keeps it
		// out of the WebView, and the URI is started as an outside activity instead.
		val request = object : WebResourceRequest {
			override fun getUrl() = Uri.parse("alipays://platformapi/startapp?saId=10000007")
			override fun isForMainFrame() = true
			override fun isRedirect() = false
			override fun hasGesture() = true
			override fun getMethod() = "GET"
			override fun getRequestHeaders() = emptyMap<String, String>()
		}
		assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request))
		assertEquals("alipays", shadowOf(context as android.app.Application).nextStartedActivity.data!!.scheme)
	}
}
