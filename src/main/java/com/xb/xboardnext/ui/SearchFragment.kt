/*
 * Builds the search screen: a query box plus three tile grids ("his", "fav", "def") filled from
 * the activity's cached "searchs" JSON, and an ad rotation timer fed from cached "ad" data or a
 * remote list. onCreateView binds the views and wires listeners. refreshLists rebuilds every grid
 * through addSearchItem and addTile, and the edit dialog, delete button and sync callbacks feed
 * back into it. The shared edit-mode state (editingLayout, editHint, editToggle and each tile's
 * itemImgBtn visibility) decides whether tapping a tile browses or edits. Lifecycle hooks lazily
 * load data, restart or cancel the ad timer, and read or clear an "onResume" preference flag.
 */
package com.xb.xboardnext.ui

import androidx.appcompat.app.AlertDialog
import com.caverock.androidsvg.SVG
import kotlinx.coroutines.launch
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.PictureDrawable
import android.text.Editable
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callbacks.RequestCallback
import androidx.viewbinding.ViewBindings
import com.google.android.flexbox.FlexboxLayout
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.search.WebActivity
import com.xb.xboardnext.vo.ADVo
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.FavoriteCache
import com.xb.xboardnext.web.JsonHelper
import config.Urls
import databinding.SearchBinding
import app.callbacks.AdRotationTimer
import app.callbacks.ClickActions
import app.callbacks.FragmentActionRunnable
import app.callbacks.ToggleSaveClickListener
import app.callbacks.DialogDismissClickListener
import app.callbacks.EditorActionHandler
import app.callbacks.LayoutFragment
import app.callbacks.SearchActionClickListener
import app.callbacks.SearchFocusListener
import app.callbacks.SearchRequestCallback
import app.callbacks.SearchStartCoroutine
import app.callbacks.SearchStopCoroutine
import app.callbacks.StringRef
import kotlin.jvm.internal.Ref
import loader.IconCallback
import sync.SyncCallback
import java.net.URLEncoder

class SearchFragment : LayoutFragment(R.layout.fragment_search) {
    /**
     * Name of the shared preferences holding the "onResume" key. onCreateView writes "N" there,
     * onHiddenChanged removes it when hidden, and onResume launches SearchStopCoroutine only when
     * it reads "Y".
     */
    val prefName = "2"
    /**
     * 100 * 60 * 1000 = 6,000,000 ms; startAdRotation passes it and adTickMs to AdRotationTimer.
     */
    val adRefreshMs = 100 * 60 * 1000L
    val adTickMs = 5000L // 5 sec in ms

    /**
     * These lateinit views are assigned only in onCreateView when the activity is a MainActivity,
     * so refreshLists, startSearch and addTile need that binding to have run first.
     */
    lateinit var hisEdit: TextView
    lateinit var hisDelAll: TextView
    lateinit var hisFav: FlexboxLayout
    lateinit var hisImg: ImageView
    lateinit var favEdit: TextView
    lateinit var favDelAll: TextView
    lateinit var favFav: FlexboxLayout
    lateinit var favImg: ImageView
    lateinit var defEdit: TextView
    lateinit var defDelAll: ImageView
    lateinit var defFav: FlexboxLayout
    lateinit var defImg: ImageView
    /**
     * Nullable, and updateEditMode reaches it only through safe calls, so while it is null the
     * label is simply not updated.
     */
    var editToggle: TextView? = null
    lateinit var searchText: EditText
    lateinit var swipeRefresh: SwipeRefreshLayout
    var binding: SearchBinding? = null
    var adTimer: AdRotationTimer? = null
    /**
     * Set before the first request in loadRemoteRecords and never reset in this class, so at most
     * one init request is sent per fragment instance.
     */
    var loginRequested = false

    /**
     * The grid currently in edit mode. refreshLists calls updateEditMode on it again after
     * rebuilding, because the rebuilt tiles are new views.
     */
    var editingLayout: FlexboxLayout? = null
    var editHint: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_search, group, false)
        // Look up each bound view; id keeps the first one that is missing
        var id = R.id.defDelAll
        // Each failed lookup leaves the run block through return@run with id still naming that
        // view, so control drops to the throw below. Setting id before every lookup keeps the
        // error message accurate.
        run {
            val defDelAllView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.defEdit
            val defEditView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.defFav
            val defFavView = ViewBindings.findChildViewById<FlexboxLayout>(view, id) ?: return@run
            id = R.id.defImg
            val defImgView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.favDelAll
            val favDelAllView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.favEdit
            val favEditView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.favFav
            val favFavView = ViewBindings.findChildViewById<FlexboxLayout>(view, id) ?: return@run
            id = R.id.favImg
            val favImgView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.hisDelAll
            val hisDelAllView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.hisEdit
            val hisEditView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.hisFav
            val hisFavView = ViewBindings.findChildViewById<FlexboxLayout>(view, id) ?: return@run
            id = R.id.hisImg
            val hisImgView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.progressBar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, id) ?: return@run
            id = R.id.searchBtn
            val searchBtn = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.searchText
            val searchTextView = ViewBindings.findChildViewById<EditText>(view, id) ?: return@run
            id = R.id.searchTextLayout
            val searchTextLayout = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.swipeRefresh
            val swipeRefreshView = ViewBindings.findChildViewById<SwipeRefreshLayout>(view, id) ?: return@run
            // Casts the inflated root, so a layout whose root is not a LinearLayout fails here
            // with ClassCastException.
            val root = view as LinearLayout
            binding = SearchBinding(
                root, defDelAllView, defEditView, defFavView, defImgView,
                favDelAllView, favEditView, favFavView, favImgView,
                hisDelAllView, hisEditView, hisFavView, hisImgView,
                progressBar, searchBtn, searchTextView, searchTextLayout, swipeRefreshView
            )
            // Without a MainActivity, the binding is still built and root is returned, but no
            // field is assigned and no listener is attached.
            val mainActivity = activity as MainActivity?
            if (mainActivity != null) {
                val searchBinding = binding
                if (searchBinding != null) {
                    hisFav = searchBinding.hisFav
                    hisImg = searchBinding.hisImg
                    hisEdit = searchBinding.hisEdit
                    hisDelAll = searchBinding.hisDelAll
                    favFav = searchBinding.favFav
                    favImg = searchBinding.favImg
                    favEdit = searchBinding.favEdit
                    favDelAll = searchBinding.favDelAll
                    defFav = searchBinding.defFav
                    defImg = searchBinding.defImg
                    defEdit = searchBinding.defEdit
                    defDelAll = searchBinding.defDelAll
                    searchText = searchBinding.searchText
                    searchText.setOnEditorActionListener(EditorActionHandler(0, this))
                    searchBinding.searchTextLayout.setOnClickListener { searchBinding.searchText.requestFocus() }
                    searchBinding.searchBtn.setOnClickListener(SearchActionClickListener(this, 0))
                    val pref = mainActivity.getSharedPres(prefName)
                    // Written on every view creation, so onResume skips SearchStopCoroutine until
                    // something else stores "Y".
                    if (pref != null) { val e = pref.edit(); e.putString("onResume", "N"); e.apply() }

                    hisDelAll.setOnClickListener(SearchActionClickListener(this, 1))
                    favDelAll.setOnClickListener(SearchActionClickListener(this, 2))
                    swipeRefresh = searchBinding.swipeRefresh
                    // Both actions run synchronously on the UI thread, code 5 before code 0.
                    swipeRefresh.setOnRefreshListener { FragmentActionRunnable(this, 5).run(); FragmentActionRunnable(this, 0).run() }
                    bindClearActions(hisImg, hisEdit, hisFav, hisDelAll)
                    bindClearActions(favImg, favEdit, favFav, favDelAll)
                    // The default grid has no delete-all view, so ClickActions gets null for it.
                    bindClearActions(defImg, defEdit, defFav, null)
                }
            }
            return root
        }
        // Reached only after a lookup failed; getResourceName turns the int id into a readable
        // "package:type/name" for the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View) {}

    override fun loadHomeData() {
        // Runs in the fragment's lifecycleScope, so the coroutine is cancelled when the fragment's
        // lifecycle is destroyed.
        lifecycleScope.launch { SearchStartCoroutine(this@SearchFragment, null).invoke(this, null) }
    }

    fun refreshLists() {
        try {
            // parseList may return null; the grids are still cleared below in that case.
            val rpls = JsonHelper.parseList(
                SearchVo::class.java,
                (activity as MainActivity?)?.getXbData("searchs")
            )
            hisFav.removeAllViewsInLayout()
            favFav.removeAllViewsInLayout()
            defFav.removeAllViewsInLayout()
            // A null activity gives null, which is not false, so it counts as logged in. When
            // logged out, the grids stay empty and get no add tiles.
            if ((activity as MainActivity?)?.isLogin != false) {
                if (rpls != null && !rpls.isEmpty()) {
                    for (r in rpls) {
                        // A record whose type is none of the three gets no tile but is still
                        // cached in FavoriteCache under its host.
                        if ("his" == r.type) addSearchItem(r, hisFav)
                        else if ("fav" == r.type) addSearchItem(r, favFav)
                        else if ("def" == r.type) addSearchItem(r, defFav)
                        FavoriteCache.put(r.host, r)
                    }
                    val ediLayout = editingLayout
                    // updateEditMode flips each button from its current visibility, so the freshly
                    // inflated buttons are switched relative to their layout default.
                    if (ediLayout != null) updateEditMode(ediLayout)
                }
                // Runs even when the list is null or empty, so a logged-in user still sees the add
                // tiles.
                addTile(hisFav, "his")
                addTile(favFav, "fav")
                addTile(defFav, "def")
            }
        } catch (ex: Exception) {
            // Any failure, parsing included, is printed and can leave the grids partly rebuilt.
            ex.printStackTrace()
        }
    }

    fun addSearchItem(r: SearchVo, deFav: FlexboxLayout) {
        val itemView = LayoutInflater.from(activity as MainActivity?).inflate(R.layout.item_serch, deFav, false)
        // A blank name shows the host taken from the code through extractHost.
        itemView.findViewById<TextView>(R.id.txtName).text = if (r.name.isBlank()) extractHost(r.code) else r.name
        try {
            // loadBase64Icon already handles bad Base64 itself; this catch covers later failures
            // such as SVG parsing or rendering.
            loadBase64Icon(r, itemView.findViewById(R.id.imgIcon))
        } catch (e: Exception) {
            showIconFallback(r, itemView.findViewById(R.id.imgIcon))
        }
        // The delete button's visibility doubles as the edit-mode flag: when it is visible, a tap
        // opens the edit dialog, otherwise WebActivity opens r.code.
        itemView.setOnClickListener { if (itemView.findViewById<View>(R.id.itemImgBtn).visibility == View.VISIBLE) showEditDialog(r) else startActivity(Intent(activity, WebActivity::class.java).putExtra("url", r.code)) }
        // Deletes r.id on the server. The grid is not touched here; the callback posts
        // FragmentActionRunnable code 4 to the UI thread afterwards.
        itemView.findViewById<ImageView>(R.id.itemImgBtn).setOnClickListener { ApiClient.post(String.format("%s/api/usconf/client/conf/user/search/delete?id=%s", (activity as MainActivity?)?.url, r.id), "{}") { activity?.runOnUiThread(FragmentActionRunnable(this, 4)) } }
        deFav.addView(itemView)
    }

    fun loadBase64Icon(r: SearchVo, imageView: ImageView) {
        // Expects a data URI such as "data:image/png;base64,...". A value with no comma or no valid
        // Base64 after it gets the fallback icon, whichever screen shows it.
        val imageByte = try { Base64.decode(r.value.split(",")[1], Base64.DEFAULT) } catch (e: Exception) { return showIconFallback(r, imageView) }
        // Checked before "data:image" because an SVG data URI also contains "data:image"; without
        // this order SVG bytes would go to BitmapFactory.
        if (r.value.contains("svg+xml")) {
            val picture = SVG.getFromString(String(imageByte, Charsets.UTF_8)).renderToPicture()
            imageView.setImageDrawable(PictureDrawable(picture))
        } else if (r.value.contains("data:image")) {
            // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null)
            // leaves the view without an image.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size))
        } else {
            showIconFallback(r, imageView)
        }
    }

    fun showIconFallback(r: SearchVo, imageView: ImageView) {
        // Posted to the UI thread through the activity, so nothing happens without one. An ico
        // starting with "http" (https included) is fetched asynchronously; anything else gets the
        // bundled site icon. Exceptions are swallowed.
        try { (activity as MainActivity?)?.runOnUiThread { if (r.ico.startsWith("http")) loadIconAsync(this, StringRef().also { it.value2 = r.ico }, r, imageView) else imageView.setImageResource(R.drawable.ic_site) } } catch (e: Exception) {}
    }

    fun addTile(layout: FlexboxLayout, type: String) {
        val v = LayoutInflater.from(activity as MainActivity?).inflate(R.layout.item_serch_add, layout, false)
        // The new SearchVo carries only the type, so its blank id makes showEditDialog use the add
        // title.
        v.setOnClickListener { showEditDialog(SearchVo().also { it.type = type }) }
        var total = 0
        // The "def" grid gets no add tile, only padding.
        if (type != "def") { layout.addView(v); total++ }
        total += collectFavViews(layout).size
        // Pads the grid to a multiple of five cells. With 7 items plus the add tile, total is 8, 8
        // % 5 = 3, so empty = 2 and 10 cells result. With total 10, empty is 5 and nothing is
        // added.
        val empty = 5 - (total % 5)
        if (empty < 5) for (i in 0 until empty)
            layout.addView(LayoutInflater.from(activity as MainActivity?).inflate(R.layout.item_serch_empty, layout, false))
    }

    fun loadAds(loadNow: Boolean) {
        val ads = JsonHelper.parseList(
            ADVo::class.java,
            (activity as MainActivity?)?.getXbData("ad")
        )
        // Rotation starts from cache only when ads are cached and loadNow is true. Otherwise the
        // ad list is fetched, even with a filled cache, and SearchRequestCallback code 0 handles
        // the reply.
        if (ads != null && !ads.isEmpty() && loadNow) startAdRotation()
        else ApiClient.get(java.lang.String.format(Urls.adList, *arrayOf<Any?>((activity as MainActivity?)?.url)), SearchRequestCallback(this, 0))
    }

    fun startAdRotation() {
        val ads = JsonHelper.parseList(ADVo::class.java, (activity as MainActivity?)?.getXbData("ad"))
        if (ads != null && ads.isNotEmpty()) {
            // Cancels any earlier timer so only one rotates. The new IntRef starts at 0, and last
            // is the final ad's index, for example 2 for three ads.
            adTimer?.cancel()
            val index = Ref.IntRef()
            val last = ads.size - 1
            // A hidden fragment builds the timer without starting it; onHiddenChanged starts it
            // when the fragment is shown.
            adTimer = AdRotationTimer(ads, index, this, last, adRefreshMs, adTickMs).also { if (!isHidden) it.start() }
        }
    }

    fun bindClearActions(imageView: ImageView, editSearch: TextView, deLayout: FlexboxLayout, deAll: TextView?) {
        // Tapping the image forwards to the edit label, so both views behave the same.
        imageView.setOnClickListener { editSearch.performClick() }
        editSearch.setOnClickListener(ClickActions(this, deLayout, deAll, editSearch, 0))
    }

    /**
     * Toggles each delete button on its own. An invisible one becomes visible and marks the layout
     * as editing; a visible one becomes invisible and clears editingLayout and editHint. The label
     * ends up matching the last button, and an empty grid changes nothing.
     */
    fun updateEditMode(layout: FlexboxLayout) {
        for (fullImgView in collectFavViews(layout)) {
            if (fullImgView.visibility == View.INVISIBLE) {
                editingLayout = layout
                editToggle?.text = getString(R.string.titleEdit)
                editHint?.visibility = View.VISIBLE
                fullImgView.visibility = View.VISIBLE
            } else {
                editToggle?.text = getString(R.string.titleFinish)
                editHint?.visibility = View.GONE
                editingLayout = null
                editHint = null
                fullImgView.visibility = View.INVISIBLE
            }
        }
    }

    fun loadRemoteRecords() {
        val mainActivity = activity as MainActivity?
        if ((mainActivity != null && !mainActivity.isLogin) || loginRequested) return
        loginRequested = true
        val url = (activity as MainActivity?)?.url
        ApiClient.get(
            java.lang.String.format(
                Urls.searchInit, *arrayOf<Any?>(
                    url,
                    (activity as MainActivity?)?.loginVo?.email
                )
            ), RequestCallback(7, this)
        )
    }

    fun startSearch() {
        val text = searchText.text
        var start = 0
        // Same trim as trim { it <= ' ' }. For "  ab  ", start stops at 2 and end at 3, giving
        // "ab". For all-blank input, start passes end and the query is empty.
        var end = text.length - 1
        var matchStart = false
        // Trim characters up to ' ' from both ends
        while (start <= end) {
            val value = if (!matchStart) start else end
            val isWhitespace = text[value].code <= 32
            if (!matchStart) {
                if (!isWhitespace) matchStart = true else start++
            } else {
                if (!isWhitespace) break
                end--
            }
        }
        val query = text.subSequence(start, end + 1).toString()
        // Empty input only refocuses the field and does not navigate.
        if (query.isEmpty()) {
            searchText.requestFocus()
            searchText.performClick()
            return
        }
        val url = if (query.contains(".") && !query.contains(" "))
            if (query.startsWith("http://") || query.startsWith("https://")) query
            else "https://$query"
        else "https://www.google.com/search?q=${URLEncoder.encode(query, "UTF-8")}"

        val webIntent = Intent(activity as MainActivity?, WebActivity::class.java)
        webIntent.putExtra("url", url)
        startActivity(webIntent)
    }

    fun saveRecord(type: String, host: String) {
        // Same rule as refreshLists: a null activity counts as logged in.
        val isLoggedIn = ((activity as MainActivity?)?.isLogin != false)
        if (!isLoggedIn) {
            (activity as MainActivity?)?.showToaskWarning(getString(R.string.msgNOLogin))
            return
        }
        // Build URL string in one expression
        val saveUrl = if (host.isBlank())
            // A blank host formats saveByType with (url, type); otherwise saveByHost gets (url,
            // host, email) in that order. SearchRequestCallback code 1 handles the reply.
            java.lang.String.format(
                Urls.saveByType, *arrayOf<Any?>((activity as MainActivity?)?.url, type)
            )
        else
            java.lang.String.format(
                Urls.saveByHost, *arrayOf<Any?>(
                    (activity as MainActivity?)?.url, host,
                    (activity as MainActivity?)?.loginVo?.email
                )
            )
        ApiClient.post(saveUrl, "{}", SearchRequestCallback(this, 1))
    }

    fun showEditDialog(r: SearchVo) {
        // Returns silently without an activity, while saveRecord goes ahead in that case.
        val mainActivity = activity as MainActivity? ?: return
        if (!mainActivity.isLogin) {
            mainActivity.showToaskWarning(getString(R.string.msgNOLogin))
            return
        }
        val builder = AlertDialog.Builder(mainActivity)
        val sheetView = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_add_search, null)
        builder.setView(sheetView)
        val dialog = builder.create()
        dialog.show()
        val window = dialog.window
        // The background is set after show(); the dialog's content views come from sheetView,
        // which was inflated before the dialog was built.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener { }
        sheetView.findViewById<TextView>(R.id.dialogTitle).text =
            getString(if (r.id.isBlank()) R.string.titleAddSearch else R.string.titleEditSearch)
        val codeText = sheetView.findViewById<EditText>(R.id.dialogUrl)
        val nameText = sheetView.findViewById<EditText>(R.id.dialogName)
        val iconView = sheetView.findViewById<ImageView>(R.id.dialogIcon)
        if (!r.code.isBlank()) {
            codeText.setText(Editable.Factory.getInstance().newEditable(r.code))
        }
        if (!r.name.isBlank()) {
            nameText.setText(Editable.Factory.getInstance().newEditable(r.name))
        }
        // Uses the data URI icon when value is present, else the ico URL or the bundled icon.
        if (!r.value.isBlank()) {
            loadBase64Icon(r, iconView)
        } else {
            showIconFallback(r, iconView)
        }
        codeText.onFocusChangeListener = SearchFocusListener(codeText, this, r, mainActivity, iconView, nameText)
        sheetView.findViewById<Button>(R.id.btnCancel).setOnClickListener(DialogDismissClickListener(dialog, 0))
        // The save listener gets the sheet, both fields and the record but not the dialog itself;
        // only the cancel listener receives the dialog.
        sheetView.findViewById<Button>(R.id.saveBtn)
            .setOnClickListener(ToggleSaveClickListener(codeText, mainActivity, this, nameText, r, sheetView))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the LayoutFragment flags so the next view loads data again once it is shown.
        isDataLoaded = false
        isFragmentVisible = false
        isViewPrepared = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        isFragmentVisible = !hidden
        // Data loads once per view: only when not yet loaded, now visible and the view is
        // prepared.
        if (!isDataLoaded && !hidden && isViewPrepared) {
            loadHomeData()
            isDataLoaded = true
        }
        // Cancelled on every change and restarted only when shown, so a hidden fragment never
        // keeps a running timer.
        adTimer?.cancel()
        if (!hidden) {
            adTimer?.start()
        } else {
            val mainActivity = activity as MainActivity?
            if (mainActivity != null) {
                val pref = mainActivity.getSharedPres(prefName)
                // Removing the key makes onResume read the "" default and skip the stop coroutine.
                if (pref != null) { val e = pref.edit(); e.remove("onResume"); e.apply() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val onResume = (activity as MainActivity?)?.getSharedPres(prefName)?.getString("onResume", "")
        if ("Y" == onResume) {
            try {
                // launch returns at once, so this catch sees only launch failures; errors thrown
                // inside the coroutine go to lifecycleScope.
                lifecycleScope.launch { SearchStopCoroutine(this@SearchFragment, null).invoke(this, null) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        @JvmStatic
        fun loadIconAsync(container: SearchFragment, ref: StringRef, r: SearchVo, imgIcon: ImageView) {
            try {
                // value2 holds the icon URL that showIconFallback stored; IconCallback receives
                // that value, the ref, the fragment, the record and the target view.
                val host = ref.value2
                ApiClient.fetchIcon(host, IconCallback(host, ref, container, r, imgIcon))
            } catch (e: Exception) { e.printStackTrace() }
        }

        @JvmStatic
        fun syncSearchHistory(container: SearchFragment, force: Boolean) {
            val h = JsonHelper.parseList(
                SearchVo::class.java,
                (container.activity as MainActivity?)?.getXbData("searchs")
            )
            // Cached history is reused only when force is true. Otherwise searchList is always
            // posted with the url and email, and SyncCallback handles the reply with force and
            // code 2.
            if (h != null && !h.isEmpty() && force) {
                container.refreshLists()
                return
            }
            val url = (container.activity as MainActivity?)?.url
            ApiClient.postJson(
                java.lang.String.format(
                    Urls.searchList, *arrayOf<Any?>(
                        url,
                        (container.activity as MainActivity?)?.loginVo?.email
                    )
                ), "{}", SyncCallback(container, force, 2)
            )
        }

        @JvmStatic
        fun collectFavViews(root: ViewGroup): ArrayList<View> {
            val result = ArrayList<View>()
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                if (child.id == R.id.itemImgBtn) result.add(child)
                if (child is LinearLayout) result.addAll(collectFavViews(child))
            }
            return result
        }

        @JvmStatic
        fun extractHost(url: String): String {
            return try {
                val clean = if (url.startsWith("http://")) url.substring(7)
                            else if (url.startsWith("https://")) url.substring(8)
                            else url
                if (clean.contains("/")) clean.substring(0, clean.indexOf("/"))
                else clean
            } catch (e: Exception) { "网站" }
        }
    }
}
