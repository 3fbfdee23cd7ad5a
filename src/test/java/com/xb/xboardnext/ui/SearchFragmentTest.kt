/*
 * Runs the search tab inside MainActivity against a local panel server, either as a guest or as an
 * account that tab() registers and stores. The tests cover how the search box routes input to
 * WebActivity, the tiles fetched from the panel and added through the site dialog, the rotating ad
 * banner, and the static helpers extractHost and collectFavViews. Tiles are told apart from other
 * cells by holding a txtName view. WebBridge.activity is pointed at the new activity before the
 * tab is opened.
 */
package com.xb.xboardnext.ui

import android.content.Context
import testing.PanelScreenTest
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.ADVo
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonHelper
import com.xb.xboardnext.web.WebBridge
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Base64

/** The search tab (search box, site tiles, ad banner) against the panel stand-in, the tab hosted by the main screen. */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest : PanelScreenTest() {
	/** Signs [email] up on the panel and stores its login record as a sign-in does; null stays a guest. */
	private fun tab(email: String?): SearchFragment {
		if (email != null) {
			post("/api/v1/passport/comm/sendEmailVerify", """{"email":"$email"}""")
			val reply = post("/api/v1/passport/auth/register", """{"email":"$email","password":"12345678","email_code":"${panel.codeFor(email)}"}""")
			// Here the whole "Bearer <token>" text is kept as auth_data, not just the token.
			val auth = Regex("Bearer \\w+").find(reply)!!.value
			context.getSharedPreferences("4", Context.MODE_PRIVATE).edit().putString("login", """{"email":"$email","auth_data":"$auth"}""").commit()
		}
		val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		WebBridge.activity = main
		shadowOf(main).nextStartedActivity  // the start's own redirect of a screen without saved credentials
		main.findViewById<View>(R.id.nav_search).performClick()
		shadowOf(Looper.getMainLooper()).idle()
		// The cast fails unless index 2 of the activity's fragment list is the search tab.
		return main.getFragments()[2] as SearchFragment
	}

	private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
	/**
	 * Only children holding a txtName view count; add cells and padding cells are left out.
	 */
	private fun tiles(layout: FlexboxLayout) = (0 until layout.childCount).map { layout.getChildAt(it) }.filter { it.findViewById<View>(R.id.txtName) != null }
	private fun names(layout: FlexboxLayout) = tiles(layout).map { it.findViewById<TextView>(R.id.txtName).text.toString() }

	@Test
	fun wordsSearchAddressesOpenAndEmptyInputKeepsFocus() {
		val f = tab(null)
		val started = { shadowOf(f.requireActivity()).nextStartedActivity }
		f.searchText.setText("c++ & kotlin #1")
		f.binding!!.searchBtn.performClick()
		// Non-address text becomes a web search with the query encoded: '+' to %2B, '&' to %26,
		// '#' to %23 and spaces to '+'. The result travels in the "url" extra.
		started().let { assertEquals(WebActivity::class.java.name, it.component!!.className); assertEquals("https://www.google.com/search?q=c%2B%2B+%26+kotlin+%231", it.getStringExtra("url")) }
		f.searchText.setText(" example.org/a ")
		f.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
		assertEquals("https://example.org/a", started().getStringExtra("url"))
		f.searchText.setText("http://example.org")
		f.binding!!.searchBtn.performClick()
		assertEquals("http://example.org", started().getStringExtra("url"))
		f.searchText.setText("   ")
		f.binding!!.searchBtn.performClick()
		// Blank input starts no activity and leaves focus in the box.
		assertNull(started())
		assertTrue(f.searchText.hasFocus())
	}

	@Test
	fun tilesFromThePanelDialogAddsASiteEditModeDeletesIt() {
		val f = tab("s@x.io")
		await { names(f.defFav).size == 2 }
		assertEquals(listOf("站点", "帮助"), names(f.defFav))
		// The saved-site list is padded to a multiple of five cells, both when empty and after a
		// save.
		assertEquals(0, f.hisFav.childCount % 5)
		f.hisFav.getChildAt(0).performClick() // the add tile: the list is empty
		val dialog = ShadowDialog.getLatestDialog()
		assertEquals("添加网站", dialog.findViewById<TextView>(R.id.dialogTitle).text.toString())
		dialog.findViewById<Button>(R.id.saveBtn).performClick()
		assertEquals("网址 不能为空", toast())
		val url = dialog.findViewById<EditText>(R.id.dialogUrl)
		url.setText(panel.url + "/site.html")
		// Losing focus on the URL field fetches that page and fills the name field from it.
		url.onFocusChangeListener.onFocusChange(url, false)
		await { dialog.findViewById<EditText>(R.id.dialogName).text.toString() == "Stand-in Site" }
		dialog.findViewById<Button>(R.id.saveBtn).performClick()
		await { names(f.hisFav) == listOf("Stand-in Site") }
		assertEquals("收藏已保存", toast())
		// The icon arrives after the save, so the tile's image becomes a bitmap later.
		await { tiles(f.hisFav)[0].findViewById<android.widget.ImageView>(R.id.imgIcon).drawable is BitmapDrawable }
		assertEquals(0, f.hisFav.childCount % 5)
		f.hisEdit.performClick()
		// In edit mode each tile shows its delete button.
		val delete = tiles(f.hisFav)[0].findViewById<View>(R.id.itemImgBtn)
		assertEquals(View.VISIBLE, delete.visibility)
		delete.performClick()
		await { names(f.hisFav).isEmpty() }
		// a record whose icon is no data URI still opens in the edit dialog, with the fallback icon
		val token = Regex("Bearer (\\w+)").find(context.getSharedPreferences("4", Context.MODE_PRIVATE).getString("login", "")!!)!!.groupValues[1]
		post("/api/usconf/client/conf/user/search/save?auth_data=$token", """{"type":"his","code":"https://bad.invalid","name":"Bad","value":"no-icon"}""")
		// Fetching again shows the record saved directly on the panel without reopening the tab.
		f.loadRemoteRecords()
		await { names(f.hisFav) == listOf("Bad") }
		tiles(f.hisFav)[0].performClick()
		assertEquals("https://bad.invalid", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialogUrl).text.toString())
		(f.requireActivity() as MainActivity).loginVo = null // signed out: the add tile tells to sign in
		f.favFav.getChildAt(0).performClick()
		assertEquals("请先登录", toast())
	}

	@Test
	fun adBannerRotatesThroughThePanelsAds() {
		val f = tab(null)
		// adTimer is set once the ads have loaded and rotation has begun.
		await { f.adTimer != null }
		val ads = OkHttpClient().newCall(Request.Builder().url(panel.url + "/api/openapi/usconf/client/ad/list").build()).execute().use {
			JsonHelper.parseList(ADVo::class.java, JsonHelper.toJson(JsonHelper.gson.fromJson(it.body.string(), Res::class.java).data))
		}.map { "Bitmap for ${Base64.getDecoder().decode(it.content.split("base64,")[1].substringBefore("\"")).size} bytes" }
		val seen = (1..4).map {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
			shadowOf((f.defDelAll.drawable as BitmapDrawable).bitmap).description
		}
		// Each 5 seconds of looper time moves the banner one ad on; the wrap from index 2 back to
		// 0 means the list holds three ads.
		assertEquals(listOf(ads[1], ads[2], ads[0], ads[1]), seen)
	}

	@Test
	fun extractHostCollectFavViewsAndOneEditModeAtATime() {
		// extractHost drops the scheme and path, keeps a port, and also accepts input with no
		// scheme.
		assertEquals("a.b", SearchFragment.extractHost("https://a.b/c/d"))
		assertEquals("a.b:80", SearchFragment.extractHost("http://a.b:80"))
		assertEquals("a.b", SearchFragment.extractHost("a.b/"))
		val f = tab(null)
		val row = LinearLayout(context).apply { addView(View(context).apply { id = R.id.itemImgBtn }) }
		val framed = android.widget.FrameLayout(context).apply { addView(View(context).apply { id = R.id.itemImgBtn }) }
		f.favFav.addView(row); f.favFav.addView(framed); f.favFav.addView(View(context).apply { id = R.id.itemImgBtn; visibility = View.INVISIBLE })
		// Of the three views added, only the two nested in a row or frame are counted; the bare
		// view placed directly in the layout is not.
		assertEquals(2, SearchFragment.collectFavViews(f.favFav).size)
		f.favFav.removeView(framed)
		row.getChildAt(0).visibility = View.INVISIBLE
		// Entering edit mode shows every delete button, including the one set invisible above.
		f.favEdit.performClick()
		assertEquals(f.favFav, f.editingLayout)
		assertTrue(SearchFragment.collectFavViews(f.favFav).all { it.visibility == View.VISIBLE })
		assertEquals(f.getString(R.string.titleEdit), f.favEdit.text)
		f.hisEdit.performClick() // another list's toggle ends the first list's edit mode
		assertNull(f.editingLayout)
		assertTrue(SearchFragment.collectFavViews(f.favFav).all { it.visibility == View.INVISIBLE })
		assertEquals(f.getString(R.string.titleFinish), f.favEdit.text)
	}
}
