/*
 * Runs the app's launcher activity against a locally started panel, already signed in through
 * preferences written before launch, and renders the settled view tree into a PNG. start()
 * registers an account over HTTP and stores the panel address and the login record in the two
 * preference files the app reads. It then builds the activity, drains the main looper and hands
 * the decor view to paint(). paint() walks the tree depth-first, so children are drawn over their
 * parents.
 */
package com.xb.xboardnext

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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
import panel.PanelServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration

/**
 * The start command (README): the panel stand-in on localhost, a signed-in demo account, the launcher activity
 * under Robolectric, and a picture of the screen it shows, saved to the file named by -Dscreenshot. The laid-out
 * view tree is painted with the JVM's own 2D graphics (backgrounds, shapes, text): Robolectric's native canvas
 * needs fonts its SDK 35 runtime here lacks.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreen {
	/**
	 * Only solid colours and plain text are reproduced; images, borders and gradients beyond their
	 * base colour are left out.
	 */
	private fun paint(v: View, g: java.awt.Graphics2D) {
		// A hidden or zero-sized view is skipped together with its whole subtree, since the
		// recursion below is never reached.
		if (v.visibility != View.VISIBLE || v.width == 0 || v.height == 0) return
		// Window-relative coordinates are absolute, so nested offsets need no summing through the
		// recursion.
		val at = IntArray(2).also { v.getLocationInWindow(it) }
		fun fill(d: android.graphics.drawable.Drawable?) {
			// A ColorDrawable gives its colour and a GradientDrawable its default colour state;
			// anything else returns without painting. Color(c, true) keeps the alpha, so
			// translucent fills blend with what is below.
			val c = when (d) { is ColorDrawable -> d.color; is GradientDrawable -> d.color?.defaultColor; else -> null } ?: return
			g.color = Color(c, true); g.fillRect(at[0], at[1], v.width, v.height)
		}
		fill(v.background)
		if (v is ImageView) fill(v.drawable)
		if (v is TextView && v.text.isNotEmpty()) {
			g.color = Color(v.currentTextColor, true); g.font = Font(Font.SANS_SERIF, Font.PLAIN, v.textSize.toInt())
			// drawString draws at the baseline, so the text size is added to the top edge; e.g. a
			// 14px label with 8px top padding at y=100 is drawn at y=122. Gravity and wrapping are
			// ignored.
			g.drawString(v.text.toString(), at[0] + v.paddingLeft, at[1] + v.paddingTop + v.textSize.toInt())
		}
		if (v is ViewGroup) for (i in 0 until v.childCount) paint(v.getChildAt(i), g)
	}


	@Test
	fun start() {
		val out = System.getProperty("screenshot")
		// assumeTrue marks the test as skipped rather than failed when no output path is given.
		assumeTrue(out != null)
		val panel = PanelServer.start()
		val app = RuntimeEnvironment.getApplication()
		fun post(path: String, json: String) = OkHttpClient().newCall(Request.Builder().url(panel.url + path)
			.post(json.toRequestBody("application/json".toMediaType())).build()).execute().use { it.body.string() }
		val email = "demo@example.com"
		// The verification mail is requested first, so that panel.codeFor has the code the
		// register call checks.
		post("/api/v1/passport/comm/sendEmailVerify", """{"email":"$email"}""")
		val data = JsonHelper.toMap(post("/api/v1/passport/auth/register",
			"""{"email":"$email","password":"demo1234","email_code":"${panel.codeFor(email)}"}"""))["data"] as Map<*, *>
		// Preference file "0" holds the panel address the app contacts. commit writes
		// synchronously, so the value is in place before the activity starts.
		app.getSharedPreferences("0", Context.MODE_PRIVATE).edit().putString("home_url", panel.url).commit()
		app.getSharedPreferences("4", Context.MODE_PRIVATE).edit().putString("username", email).putString("password", "demo1234")
			.putString("login", JsonHelper.toJson(LoginVo(data["auth_data"] as String, false, data["token"] as String, email, "demo1234"))).commit()
		// The class comes from the package's launch intent, so the picture shows whatever screen
		// Android would open first.
		val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
		val main = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java), intent).setup().get()
		// This gives 6 seconds of looper time, plus real sleeps in which network replies can
		// arrive and be posted back before painting.
		repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
		val root = main.window.decorView
		val image = BufferedImage(root.width, root.height, BufferedImage.TYPE_INT_ARGB)
		// The image starts white, so areas that no view fills are not left transparent.
		val g = image.createGraphics().apply { color = Color.WHITE; fillRect(0, 0, root.width, root.height) }
		paint(root, g)
		javax.imageio.ImageIO.write(image, "png", File(out!!).apply { parentFile?.mkdirs() })
		panel.stop()
	}
}
