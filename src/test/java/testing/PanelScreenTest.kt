/*
 * Before each test a fresh PanelServer starts on a free port, and its URL is written as "home_url"
 * in preferences file "0". After each test the WebBridge account is cleared and the panel stopped,
 * so accounts and records never carry over. Subclasses build on panel, context, await and post.
 */
package testing

import android.content.Context
import android.os.Looper
import com.xb.xboardnext.web.WebBridge
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panel.PanelServer

/** What the screen tests share: the panel stand-in on localhost with the app's panel URL setting pointed at it. */
abstract class PanelScreenTest {
	protected lateinit var panel: PanelServer
	protected val context: Context get() = RuntimeEnvironment.getApplication()

	/** How long [await] waits before it fails. */
	protected open val awaitMillis = 10_000L

	@Before
	fun startPanel() {
		panel = PanelServer.start()
		// commit, not apply, so the URL is stored before a test builds its screen.
		context.getSharedPreferences("0", Context.MODE_PRIVATE).edit().putString("home_url", panel.url).commit()
	}

	@After
	fun stopPanel() {
		WebBridge.activity = null  // a main screen's account must not carry over to other tests' calls
		panel.stop()
	}

	/** Runs the main looper until [done] holds (the panel answers on OkHttp's threads). */
	protected fun await(done: () -> Boolean) {
		val end = System.currentTimeMillis() + awaitMillis
		while (!done()) {
			// Fails with "timed out" once awaitMillis has passed; the short sleep gives the
			// panel's threads time between checks.
			assertTrue("timed out", System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle()
			Thread.sleep(10)
		}
	}

	/** A JSON post straight to the panel, as another client would make it. */
	protected fun post(path: String, json: String) = OkHttpClient().newCall(Request.Builder().url(panel.url + path)
		.post(json.toRequestBody("application/json".toMediaType())).build()).execute().use { it.body.string() }
}
