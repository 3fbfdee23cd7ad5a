package com.xb.xboardnext.ui.search

import android.content.Context
import testing.PanelScreenTest
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import com.xb.xboardnext.R
import com.xb.xboardnext.web.WebBridge
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app browser (address bar, back, reload, favourite) against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest : PanelScreenTest() {
	private fun post(path: String, json: String, auth: String? = null) = OkHttpClient().newCall(Request.Builder().url(panel.url + path)
		.apply { if (auth != null) header("Authorization", auth) }
		.post(json.toRequestBody("application/json".toMediaType())).build()).execute().use { it.body.string() }

	@Test
	fun addressBarBackReloadWithoutCookiesAndFavouriteToggle() {
		val email = "w@x.io"
		post("/api/v1/passport/comm/sendEmailVerify", """{"email":"$email"}""")
		// Register needs the code that sendEmailVerify issued, read back with codeFor; the regex
		// takes the auth_data ("Bearer " plus word characters) from the reply, and !! fails here
		// if the panel refused.
		val auth = Regex("Bearer \\w+").find(post("/api/v1/passport/auth/register",
			"""{"email":"$email","password":"12345678","email_code":"${panel.codeFor(email)}"}"""))!!.value
		// Preferences file "4", key "login", holds the signed-in account; commit writes it before
		// the activity is built.
		context.getSharedPreferences("4", Context.MODE_PRIVATE).edit().putString("login", """{"email":"$email","auth_data":"$auth"}""").commit()
		val site = panel.url + "/site.html"
		val a = Robolectric.buildActivity(WebActivity::class.java, Intent(context, WebActivity::class.java).putExtra("url", site)).setup().get()
		WebBridge.activity = a
		val web = shadowOf(a.webView)
		assertEquals(site, web.lastLoadedUrl)
		a.webView.webViewClient.onPageFinished(a.webView, site) // the WebView reports the page loaded
		await { a.indicator.text.toString() == "Stand-in Site" }
		val records = { post("/api/usconf/client/conf/user/search/list", "{}", auth) }
		await { a.searchVo.id.isNotBlank() }
		assertTrue(records().contains("\"type\":\"his\"")) // a visited page is kept as history

		a.btnFav.performClick()
		assertTrue(a.isFavorite)
		assertEquals(R.drawable.faved, shadowOf(a.btnFav.drawable).createdFromResId)
		await { records().contains("\"type\":\"fav\"") && a.searchVo.id.isNotBlank() }
		a.btnFav.performClick()
		await { !a.isFavorite }
		assertEquals(R.drawable.fav, shadowOf(a.btnFav.drawable).createdFromResId)
		assertFalse(records().contains("\"type\":\"fav\""))

		a.etUrl.setText(" example.org/x ")
		a.etUrl.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
		assertEquals("https://example.org/x", web.lastLoadedUrl)

		// Reload must clear the cookie store before reloading, so the cookie set here is gone
		// afterwards.
		CookieManager.getInstance().setCookie(site, "s=1")
		a.findViewById<android.view.View>(R.id.btnReload).performClick()
		assertNull(CookieManager.getInstance().getCookie(site))
		assertEquals(1, web.reloadInvocations)

		// The shadow's canGoBack picks the branch: true goes back in the page history, false
		// finishes the activity.
		web.setCanGoBack(true)
		a.findViewById<android.view.View>(R.id.btnBack).performClick()
		assertEquals(1, web.goBackInvocations)
		web.setCanGoBack(false)
		a.findViewById<android.view.View>(R.id.btnBack).performClick()
		assertTrue(a.isFinishing)
	}
}
