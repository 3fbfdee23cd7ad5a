/*
 * End-to-end Robolectric tests of MainActivity, started from the launcher intent against the panel
 * that PanelScreenTest provides. Most tests first register an account and store its sign-in as the
 * login screen would, then launch and idle through the splash. From there they check the route to
 * login, tab switching and the indicator, the node list with flags, caching and latency tests,
 * opening file sources, choosing a node, connecting through BoxService with a mode check and the
 * notification-permission path, the traffic display, and the subscribe URL and flag rules. Waits
 * advance both the main looper and real time, because panel calls and the service answer on other
 * threads.
 */
package com.xb.xboardnext

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import testing.PanelScreenTest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import app.callbacks.HomeFragment
import com.xb.xboardnext.vo.LoginVo
import com.xb.xboardnext.web.JsonHelper
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.utils.CommandClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The start screen and the home tab (splash, tabs, nodes, connect, mode, traffic), from MainActivity as Android starts it, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : PanelScreenTest() {
	/**
	 * A getter, so each use reads the current test's application.
	 */
	private val app get() = RuntimeEnvironment.getApplication()
	private val email = "home@example.com"
	/**
	 * Set by signedIn and used to build the expected subscribe URL.
	 */
	private var token = ""

	/** Registers the account on the panel and stores its sign-in as the login screen does. */
	private fun signedIn() {
		// The verify call makes the panel issue a code, which codeFor then supplies to the
		// registration.
		post("/api/v1/passport/comm/sendEmailVerify", """{"email":"$email"}""")
		// The registration's data holds both the token and the auth_data used below.
		val data = JsonHelper.toMap(post("/api/v1/passport/auth/register",
			"""{"email":"$email","password":"secret12","email_code":"${panel.codeFor(email)}"}"""))["data"] as Map<*, *>
		token = data["token"] as String
		val vo = LoginVo(data["auth_data"] as String, false, token, email, "secret12")
		// Without these entries in the "4" preferences, the launch goes to LoginActivity, as the
		// first test shows.
		app.getSharedPreferences("4", Context.MODE_PRIVATE).edit().putString("username", email).putString("password", "secret12")
			.putString("login", JsonHelper.toJson(vo)).commit()
	}

	/**
	 * Polls done for up to 15 seconds. Each round advances the main looper by 100 ms and sleeps 20
	 * ms of real time, so other threads can post their results.
	 */
	private fun await(what: String, done: () -> Boolean) {
		val end = System.currentTimeMillis() + 15_000
		while (!done()) {
			// Fails with the named step once the deadline has passed.
			assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
			Thread.sleep(20)
		}
	}

	/** Starts the activity the launcher entry names, as Android does, and lets the splash run out. */
	private fun launch(): MainActivity {
		// Goes through the launcher intent, so the activity class comes from the manifest's
		// launcher entry.
		val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
		val main = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java), intent).setup().get() as MainActivity
		// Five seconds of looper time run out the splash; the repeat then gives background work
		// real time to post back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
		repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
		return main
	}

	/**
	 * The tests use getFragments by tab position: 0 is home, 1 is plans and 2 is search.
	 */
	private fun home(main: MainActivity) = main.getFragments()[0] as HomeFragment

	@Test
	fun splashThenLoginWithoutStoredCredentials() {
		val main = launch()
		// With no stored login, the activity starts LoginActivity and finishes itself.
		assertEquals("com.xb.xboardnext.ui.LoginActivity", shadowOf(main).nextStartedActivity.component!!.className)
		assertTrue(main.isFinishing)
	}

	@Test
	fun splashThenHomeAndTabsWithTheIndicator() {
		signedIn()
		val main = launch()
		assertFalse(main.isFinishing)
		assertFalse(home(main).isHidden)
		main.findViewById<View>(R.id.nav_search).performClick()
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
		assertTrue(home(main).isHidden)
		assertFalse(main.getFragments()[2].isHidden)
		val navWidth = main.findViewById<View>(R.id.floating_nav).width
		// The indicator is a quarter of the nav width and moves to the third slot: with a width of
		// 1000, it is 250 wide at 500.
		assertEquals(navWidth / 4 * 2f, main.getIndicator().translationX)
		assertEquals(navWidth / 4, main.getIndicator().width)
	}

	@Test
	fun loadsTheSubscriptionListsNodesWithFlagsCachesAndTestsLatency() {
		signedIn()
		val main = launch()
		val home = home(main)
		// Five nodes come from the panel's subscription, and their latency tests must finish
		// before num is read.
		await("nodes") { home.subscriptionOptions.size == 5 && home.subscriptionOptions.all { it.num != 999 } }
		// The label keeps its flag emoji, value drops it, and imgSrc points at the matching flag
		// file.
		val hk = home.subscriptionOptions.first { it.label == "🇭🇰 香港 01" }
		assertEquals("/flags/hk.png", hk.imgSrc)
		assertEquals("香港 01", hk.value)
		assertTrue(hk.num >= 0)
		// The node list is also cached under home_options in the "0" preferences.
		assertTrue(app.getSharedPreferences("0", Context.MODE_PRIVATE).getString("home_options", "")!!.contains("香港"))
		// the refresh button clears the latencies, fetches again and tests them afresh
		home.binding!!.secondaryActionLayout.performClick()
		await("retested") { home.subscriptionOptions.all { it.num != 999 } }
		// leaving the home tab within the refresh's second still re-enables the button and reports the count
		val refresh = home.binding!!.secondaryActionLayout
		// The count covers the ungrouped options plus every group's options, which is the figure
		// the toast must report.
		val count = home.subscriptionOptions.size + home.groupedOptions.values.sumOf { it.size }
		refresh.performClick()
		// Removing the home fragment stands for leaving the tab while the refresh is still
		// pending.
		main.supportFragmentManager.beginTransaction().remove(home).commitNow()
		// Two seconds of looper time outlast the refresh's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
		assertTrue(refresh.isEnabled)
		assertEquals(main.getString(R.string.home_tested_count, count.toString()), ShadowToast.getTextOfLatestToast())
	}

	@Test
	fun opensAFileSourceAndSelectsNoProfileWhenOneFails() {
		signedIn()
		val main = launch()
		// Waits until the launch has imported the subscription as the selected profile.
		await("profile") { Settings.selectedProfile >= 0 && ProfileManager.get(Settings.selectedProfile) != null }
		val prefs = app.getSharedPreferences("0", Context.MODE_PRIVATE)
		// The cached subscription text is written to a file and the cache entry removed, so the
		// new profile can only come from that file.
		val source = File(app.cacheDir, "source.json").apply { writeText(prefs.getString("home_sub_content", "")!!) }
		prefs.edit().remove("home_sub_content").commit()
		val before = Settings.selectedProfile
		main.openSource("file://" + source.path)
		// A successful open selects a new profile with a higher id.
		await("file profile") { Settings.selectedProfile > before && ProfileManager.get(Settings.selectedProfile) != null }
		main.openSource("file://" + source.path + ".missing")
		// A missing file makes the open fail: the selection becomes -1 and no profile is left.
		await("no profile") { Settings.selectedProfile == -1L }
		assertTrue(ProfileManager.list().isEmpty())
	}

	@Test
	fun choosesANodeFromTheListAndRemembersIt() {
		signedIn()
		val main = launch()
		val home = home(main)
		await("nodes") { home.subscriptionOptions.size == 5 }
		// Clicking the current name opens the node list, whose adapter is set once the list has
		// been built.
		home.binding!!.currentName.performClick()
		await("node list") { home.binding!!.nodeList.adapter != null }
		val list = home.binding!!.nodeList
		// The row index is taken from collectOptions, whose order the list rows follow.
		val row = (0 until list.adapter.count).first { home.collectOptions()[it].label == "🇯🇵 日本 01" }
		list.performItemClick(null, row, 0)
		assertEquals("🇯🇵 日本 01", home.binding!!.currentName.text.toString())
		// The chosen label is stored under selectName.
		assertEquals("🇯🇵 日本 01", main.getXbData("selectName"))
		assertEquals(View.VISIBLE, home.binding!!.flagImage.visibility)
	}

	@Test
	fun connectsThroughTheMergedProfileSwitchesModeAndDisconnects() {
		signedIn()
		val main = launch()
		val home = home(main)
		await("profile") { Settings.selectedProfile >= 0 && ProfileManager.get(Settings.selectedProfile) != null }
		// Reads the config file that the selected profile points to.
		val config = File(ProfileManager.get(Settings.selectedProfile)!!.typed.path).readText()
		// mergeSubscription: the nodes join the template's selectors, rule sets become local files
		assertTrue(config.contains("\"节点选择\""))
		assertTrue(config.contains("rules/geosite/cn.srs"))
		// No download_detour is left in the merged config.
		assertFalse(config.contains("download_detour"))
		// checkConfig throws if libbox rejects the merged config, which fails the test.
		Libbox.checkConfig(config)
		val service = Robolectric.buildService(BoxService::class.java).create()
		// Binding to BoxService is routed to this service instance, so the activity talks to the
		// service the test drives.
		shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BoxService::class.java), service.get().onBind(Intent()))
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
		// The click only records the start request; Robolectric does not run started services, so
		// the test delivers the start command itself.
		home.binding!!.startButton.performClick()
		assertEquals(BoxService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
		service.startCommand(0, 1)
		// Both the service's status and the activity's statusFlow must reach Started.
		await("started") { service.get().status.value == Status.Started && main.statusFlow.value == Status.Started }
		assertEquals(main.getString(R.string.home_status_started), home.binding!!.statusText.text.toString())
		// After firstTab is clicked, a separate CommandClient connected to the running service
		// reports the current mode.
		home.binding!!.firstTab.performClick()
		val modes = mutableListOf<String>()
		CommandClient(CoroutineScope(Dispatchers.IO), CommandClient.ConnectionType.ClashMode, object : CommandClient.Handler {
			// The handler runs on an IO thread, so the list is guarded.
			override fun initializeClashMode(modeList: List<String>, currentMode: String) { synchronized(modes) { modes.add(currentMode) } }
		}).connect()
		await("mode") { synchronized(modes) { modes.isNotEmpty() } }
		assertEquals("direct", modes[0])
		// A second click on the start button stops the service.
		home.binding!!.startButton.performClick()
		await("stopped") { service.get().status.value == Status.Stopped }
		// without notifications the start asks for them; a refusal takes the progress bar away
		shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
		shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
		home.binding!!.startButton.performClick()
		// With notifications off and the permission denied, the start asks for the permission and
		// shows the progress bar while it waits.
		await("asked") { main.getBinding().progressBar.visibility == View.VISIBLE }
		val ask = shadowOf(main).lastRequestedPermission
		// Answers the activity's own request code with a denial.
		main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
		assertEquals(View.GONE, main.getBinding().progressBar.visibility)
	}

	@Test
	fun showsTrafficUsedAndTotal() {
		signedIn()
		// 1 shl 30 is one GiB, so used traffic is 1 + 2 = 3 GiB.
		panel.addTraffic(email, 1L shl 30, 2L shl 30)
		val main = launch()
		val home = home(main)
		await("traffic") { home.binding!!.trafficText.text.contains("/") }
		// The total comes from transfer_enable in the cached subscribe data.
		val total = (JsonHelper.toMap(main.getXbData("subscribe"))["transfer_enable"] as Number).toLong()
		assertEquals("${Libbox.formatBytes(3L shl 30)} / ${Libbox.formatBytes(total)}", home.binding!!.trafficText.text.toString())
		// The bar shows the share left: a 10 GiB total gives (10 - 3) * 100 / 10 = 70.
		assertEquals(((total - (3L shl 30)) * 100.0 / total).toInt(), home.binding!!.trafficProgress.progress)
	}

	@Test
	fun subscribeUrlFlagPathsAndOutboundRules() {
		signedIn()
		val main = launch()
		val home = home(main)
		// By default, the URL is the panel's subscribe path with flag sing-box and the account's
		// token.
		assertEquals("${panel.url}/api/v1/client/subscribe?flag=sing-box&token=$token", home.buildSubscribeUrl(main))
		main.updateXbData("home_xiao", "Y")
		main.updateXbData("home_subscribeUrl", "https://sub.invalid/s?t=1")
		// With home_xiao set to Y, the stored home_subscribeUrl is used instead. The flag is
		// joined with & because that URL already has a query, and its space is encoded as +.
		assertEquals("https://sub.invalid/s?t=1&flag=sing-box+1.13.12", home.buildSubscribeUrl(main))
		// Each flag entry's remark is JSON listing the names it matches, and value names the
		// image; the second entry's value is empty.
		val flags = listOf(mapOf<String, Any?>("remark" to """{"name":["香港"]}""", "value" to "hk.png"),
			mapOf<String, Any?>("remark" to """{"name":["台湾"]}""", "value" to ""))
		// A HomeFragment that was never attached runs these helpers.
		val fresh = HomeFragment()
		// The name may appear anywhere in the label, so a prefixed label still matches.
		assertEquals("/flags/hk.png", fresh.resolveFlagPath(flags, "IEPL｜香港 02"))
		// A match with an empty value gives an empty path, and no match gives the same.
		assertEquals("", fresh.resolveFlagPath(flags, "台湾 05"))
		assertEquals("", fresh.resolveFlagPath(flags, "火星 01"))
		val out = ArrayList<com.xb.xboardnext.vo.OptionsVo>()
		fresh.parseOutbounds("""{"outbounds":[{"tag":"剩余流量：1 GB","server":"a","server_port":1},
			{"tag":"节点选择","type":"selector"},{"tag":"🇭🇰 香港 09","server":"h.invalid","server_port":443}]}""",
			"t_opts", "t_sub", flags, out)
		// The traffic info tag and the selector are dropped, and only the server node is kept,
		// with its flag path.
		assertEquals(listOf("🇭🇰 香港 09"), out.map { it.label })
		assertEquals("/flags/hk.png", out[0].imgSrc)
	}
}
