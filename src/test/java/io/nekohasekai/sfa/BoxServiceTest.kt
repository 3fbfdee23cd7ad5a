package io.nekohasekai.sfa

import android.content.Intent
import android.os.Looper
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.bg.ServiceConnection
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile
import io.nekohasekai.sfa.utils.CommandClient
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BoxServiceTest {
	/**
	 * The two clash_mode rules give the mode list ["Rule", "direct", "global"]; no rule names the
	 * default "Rule", so it is put first.
	 */
	private val config = """{"outbounds":[{"type":"selector","tag":"proxy","outbounds":["direct"]},{"type":"direct","tag":"direct"}],
		"route":{"rules":[{"clash_mode":"direct","outbound":"direct"},{"clash_mode":"global","outbound":"proxy"}],"final":"proxy"}}"""
	/**
	 * Synchronised because service callbacks may add to it while the test reads it.
	 */
	private val statuses = Collections.synchronizedList(mutableListOf<Status>())
	private val alerts = mutableListOf<Pair<Alert, String?>>()
	private val callback = object : ServiceConnection.Callback {
		override fun onServiceStatusChanged(status: Status) { statuses.add(status) }
		override fun onServiceAlert(type: Alert, message: String?) { alerts.add(type to message) }
	}

	/**
	 * Idles the main looper each round so callbacks posted to it run; after five seconds it fails,
	 * printing the statuses and alerts seen so far.
	 */
	private fun await(what: String, condition: () -> Boolean) {
		val end = System.currentTimeMillis() + 5000
		while (!condition()) {
			assertTrue("timed out waiting for $what: $statuses $alerts", System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle()
			Thread.sleep(20)
		}
	}

	private fun startWith(content: String) {
		val file = File(Application.application.filesDir, "1.json").apply { writeText(content) }
		Settings.selectedProfile = ProfileManager.create(Profile(name = "test", typed = TypedProfile().apply { path = file.path })).id
		val controller = Robolectric.buildService(BoxService::class.java).create()
		// The service's own binder is handed straight to onServiceConnected instead of going
		// through bindService.
		ServiceConnection(Application.application, callback).onServiceConnected(null, controller.get().onBind(Intent()))
		controller.startCommand(0, 1)
	}

	@Test
	fun runsTheSelectedProfileServesModesAndStatusAndStopsOnRequest() {
		startWith(config)
		await("started") { Status.Started in statuses }
		val modes = Collections.synchronizedList(mutableListOf<Any>())
		val messages = Collections.synchronizedList(mutableListOf<StatusMessage>())
		val scope = CoroutineScope(Dispatchers.IO)
		CommandClient(scope, CommandClient.ConnectionType.ClashMode, object : CommandClient.Handler {
			override fun initializeClashMode(modeList: List<String>, currentMode: String) { modes.add(modeList to currentMode) }
			override fun updateClashMode(newMode: String) { modes.add(newMode) }
		}).connect()
		val status = CommandClient(scope, CommandClient.ConnectionType.Status, object : CommandClient.Handler {
			override fun updateStatus(status: StatusMessage) { messages.add(status) }
		})
		status.connect()
		await("mode list") { modes.isNotEmpty() }
		assertEquals(listOf("Rule", "direct", "global") to "Rule", modes[0])
		// "GLOBAL" is matched ignoring case, and clients are told the list's spelling, "global".
		Libbox.newStandaloneCommandClient().setClashMode("GLOBAL")
		await("status and mode change") { messages.isNotEmpty() && modes.size == 2 }
		assertEquals("global", modes[1])
		val message = messages[0]
		assertTrue(message.trafficAvailable)
		assertEquals(listOf(0L, 0L, 0L, 0L), listOf(message.uplink, message.downlink, message.uplinkTotal, message.downlinkTotal))
		status.disconnect()
		assertEquals(listOf(Status.Stopped, Status.Starting, Status.Started), statuses.toList())

		// a reload reads the profile afresh: without mode rules only the default mode is left
		File(ProfileManager.get(Settings.selectedProfile)!!.typed.path).writeText("""{"outbounds":[{"type":"direct","tag":"direct"}]}""")
		// The reload runs on its own thread so that await can keep idling the main looper until it
		// returns.
		val reload = kotlin.concurrent.thread { Libbox.newStandaloneCommandClient().serviceReload() }
		await("reload") { !reload.isAlive }
		CommandClient(scope, CommandClient.ConnectionType.ClashMode, object : CommandClient.Handler {
			override fun initializeClashMode(modeList: List<String>, currentMode: String) { modes.add(modeList) }
		}).connect()
		await("reloaded mode list") { modes.size == 3 }
		assertEquals(listOf("Rule"), modes[2])

		BoxService.stop()
		await("stopped") { statuses.last() == Status.Stopped }
		assertEquals(listOf(Status.Stopping, Status.Stopped), statuses.takeLast(2))
		// After the stop no command server listens, so a standalone client's command throws.
		assertTrue(runCatching { Libbox.newStandaloneCommandClient().setClashMode("direct") }.isFailure)
	}

	@Test
	fun aConfigTheEngineRejectsAlertsAndStops() {
		// The selector names a member that no outbound defines, so creating the service fails.
		startWith("""{"outbounds":[{"type":"selector","tag":"proxy","outbounds":["missing"]}]}""")
		await("alert") { alerts.isNotEmpty() && statuses.last() == Status.Stopped }
		assertEquals(Alert.CreateService, alerts.single().first)
		assertTrue(alerts.single().second!!.contains("missing"))
	}
}
