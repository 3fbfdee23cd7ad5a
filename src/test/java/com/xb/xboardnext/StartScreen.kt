package com.xb.xboardnext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.xb.xboardnext.vo.LoginVo
import com.xb.xboardnext.web.JsonHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import panel.PanelServer
import java.io.File
import java.time.Duration

/**
 * The start command (README): the panel stand-in on localhost, a signed-in demo account, the launcher activity
 * under Robolectric, and a picture of the screen it shows, saved to the file named by -Dscreenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
	@Test
	fun start() {
		val out = System.getProperty("screenshot")
		assumeTrue(out != null)
		val panel = PanelServer.start()
		val app = RuntimeEnvironment.getApplication()
		fun post(path: String, json: String) = OkHttpClient().newCall(Request.Builder().url(panel.url + path)
			.post(json.toRequestBody("application/json".toMediaType())).build()).execute().use { it.body.string() }
		val email = "demo@example.com"
		post("/api/v1/passport/comm/sendEmailVerify", """{"email":"$email"}""")
		val data = JsonHelper.toMap(post("/api/v1/passport/auth/register",
			"""{"email":"$email","password":"demo1234","email_code":"${panel.codeFor(email)}"}"""))["data"] as Map<*, *>
		app.getSharedPreferences("0", 0).edit().putString("home_url", panel.url).commit()
		app.getSharedPreferences("4", 0).edit().putString("username", email).putString("password", "demo1234")
			.putString("login", JsonHelper.toJson(LoginVo(data["auth_data"] as String, false, data["token"] as String, email, "demo1234"))).commit()
		val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
		val root = main.window.decorView
		val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
		root.draw(Canvas(bitmap))
		File(out!!).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
		panel.stop()
	}
}
