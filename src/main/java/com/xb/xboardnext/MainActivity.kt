/*
 * MainActivity runs the app's main screen: four tab fragments under a floating bottom bar with a
 * sliding indicator, a timed splash dialog, and the proxy engine's profile and service lifecycle.
 * onCreate checks and binds the views, shows the splash, and adds all four fragments hidden;
 * selectTab then only shows one fragment and hides the previous one. When the splash ends,
 * loadStoredCredentials either stays on the home tab or sends the user to LoginActivity.
 * addProfile builds a single Libbox config from stored or fetched subscription text and saves it
 * as the selected profile. connectIfNeeded, stopService and the ServiceConnection callbacks start
 * and stop BoxService and feed statusFlow, while showNotice and onNewIntent route a tapped
 * notification back to a tab and option.
 */
package com.xb.xboardnext

import androidx.core.text.HtmlCompat
import androidx.core.app.NotificationCompat
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.xb.xboardnext.ui.LoginActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.MyListVo
import com.xb.xboardnext.vo.NoticVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import com.xb.xboardnext.web.WebBridge
import app.util.ProxyConfigMerger
import databinding.MainBinding
import app.callbacks.HomeFragment
import home.LoadingDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.bg.ServiceConnection
import io.nekohasekai.sfa.bg.ServiceNotification
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile
import io.nekohasekai.sfa.ktx.hasPermission
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import io.nekohasekai.sfa.ui.shared.deleteAllProfiles
import io.nekohasekai.sfa.utils.CommandClient
import io.nekohasekai.sfa.utils.HTTPClient
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.callbacks.LayoutFragment
import app.plans.PlanGroupFragment

/**
 * Acts as the ServiceConnection callback, so the engine's status changes and alerts arrive through
 * onServiceStatusChanged and onServiceAlert below.
 */
class MainActivity : AbstractActivity<MainBinding>(), ServiceConnection.Callback {

    companion object {
        /**
         * Index into fragments, where 0 is HomeFragment; both onCreate and loadStoredCredentials
         * open this tab.
         */
        const val INITIAL_TAB = 0
    }

    /**
     * connectIfNeeded connects this connection and stopService disconnects it; its status and
     * alert callbacks come back to this activity.
     */
    private val serviceConnection = ServiceConnection(this, this)
    /**
     * Holds the engine status. onServiceStatusChanged posts to it, onServiceAlert sets it to
     * Stopped, and openProfile reads it to decide whether to reload a running engine.
     */
    val statusFlow = MutableLiveData(Status.Stopped)
    private val pendingData = MutableLiveData<Any>()
    /**
     * Formats the notification channel id from a group, so group "news" gives
     * "notification_my_news"; showNotice uses it for both the builder and the channel.
     */
    private val notificationTagFormat = "notification_my_%s"
    /**
     * showNotice adds Math.abs(group hash) to this base, so every notice of one group uses the
     * same id and replaces the one before it.
     */
    private val notificationIdBase = 10000 + 1

    /**
     * addProfile sets this on success and clears it on failure; connectIfNeeded falls back to its
     * id when Settings has no selected profile.
     */
    private var profile: Profile?=null

    // Fragment管理
    private lateinit var fragments: List<Fragment>
    /**
     * Parallel to fragments by index. selectTab looks fragments up by these tags before it falls
     * back to the list entries.
     */
    private lateinit var fragmentTags: List<String>

    /**
     * These three lists are filled in tab order home, plan, search, profile, the same order as
     * fragments, so one index ties a nav item, its icon, its text and its fragment together.
     */
    private lateinit var items: List<LinearLayout>
    private lateinit var icons: List<ImageView>
    private lateinit var texts: List<TextView>
    private lateinit var floatingNav: LinearLayout
    private lateinit var indicator: TextView
    private lateinit var binding: MainBinding
    /**
     * The tab that was shown before the current selectTab call. selectTab hides this tab's
     * fragment, then overwrites the field with the new index.
     */
    private var selectedTab = 0
    private var hasInitialized = false
    /**
     * Exposed as a plain field for Java callers; setClashMode reconnects it when it is set.
     */
    @JvmField var commandClient: CommandClient? = null

    /**
     * Activity Result launchers must be registered while the activity is being constructed, so all
     * four are created as field initialisers.
     */
    private val configLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    private val fileLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    private val pickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { }

    /**
     * The result comes back into connectIfNeeded, which checks the permission again before it
     * connects; on denial it hides the progress bar that connectIfNeeded showed.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted == true) connectIfNeeded() else hideProgress()
    }

    /**
     * Guards loadStoredCredentials so LoginActivity is started at most once for this activity.
     */
    private var loginLaunched=false


    /**
     * The view binding is built by hand before super.onCreate, so binding exists before the parent
     * class and the later steps use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Inflated with no parent; setContentView attaches it below.
        val rootView = layoutInflater.inflate(R.layout.activity_main, null, false)
        // 依次查找必需的视图，缺失时报告第一个缺失的 ID
        var missingId = R.id.appbar
        // Each missingId assignment happens before its lookup, so when return@bind leaves the
        // block early, missingId names the first view that was not found and mainBinding stays
        // null.
        var mainBinding: MainBinding? = null
        run bind@{
            if (ViewBindings.findChildViewById<AppBarLayout>(rootView, R.id.appbar) == null) return@bind
            missingId = R.id.floating_nav
            val floatingNavView = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.floating_nav) ?: return@bind
            missingId = R.id.container
            if (ViewBindings.findChildViewById<FragmentContainerView>(rootView, R.id.container) == null) return@bind
            missingId = R.id.nav_home_icon
            if (ViewBindings.findChildViewById<ImageView>(rootView, R.id.nav_home_icon) == null) return@bind
            missingId = R.id.nav_home_text
            if (ViewBindings.findChildViewById<TextView>(rootView, R.id.nav_home_text) == null) return@bind
            missingId = R.id.nav_profile_icon
            if (ViewBindings.findChildViewById<ImageView>(rootView, R.id.nav_profile_icon) == null) return@bind
            missingId = R.id.nav_profile_text
            if (ViewBindings.findChildViewById<TextView>(rootView, R.id.nav_profile_text) == null) return@bind
            missingId = R.id.nav_plan_icon
            if (ViewBindings.findChildViewById<ImageView>(rootView, R.id.nav_plan_icon) == null) return@bind
            missingId = R.id.nav_plan_text
            if (ViewBindings.findChildViewById<TextView>(rootView, R.id.nav_plan_text) == null) return@bind
            missingId = R.id.nav_search_icon
            if (ViewBindings.findChildViewById<ImageView>(rootView, R.id.nav_search_icon) == null) return@bind
            missingId = R.id.nav_search_text
            if (ViewBindings.findChildViewById<TextView>(rootView, R.id.nav_search_text) == null) return@bind
            missingId = R.id.indicator
            val indicatorView = ViewBindings.findChildViewById<TextView>(rootView, R.id.indicator) ?: return@bind
            // The root must be a FrameLayout; any other type makes this cast throw instead of
            // producing the missing-view error.
            val rootLayout = rootView as FrameLayout
            missingId = R.id.nav_home
            if (ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.nav_home) == null) return@bind
            missingId = R.id.nav_profile
            if (ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.nav_profile) == null) return@bind
            missingId = R.id.nav_plan
            if (ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.nav_plan) == null) return@bind
            missingId = R.id.nav_search
            if (ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.nav_search) == null) return@bind
            missingId = R.id.progress_bar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(rootView, R.id.progress_bar) ?: return@bind
            missingId = R.id.toolbar
            if (ViewBindings.findChildViewById<MaterialToolbar>(rootView, R.id.toolbar) == null) return@bind
            missingId = R.id.profile_webview
            val webView = ViewBindings.findChildViewById<WebView>(rootView, R.id.profile_webview) ?: return@bind
            // Only the views kept on MainBinding are passed in; the other ids are only checked for
            // presence.
            mainBinding = MainBinding(rootLayout, floatingNavView, indicatorView, rootLayout, progressBar, webView)
        }
        // If a view was missing this throws, with a message such as "Missing required view with
        // ID: <package>:id/toolbar".
        binding = mainBinding ?: throw NullPointerException(
            "Missing required view with ID: " + rootView.resources.getResourceName(missingId)
        )
        initWebView(binding.profileWebview)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        enableEdgeToEdge()
        loginLaunched = false
        setProgressBar(binding.progressBar)
        // Puts this instance on WebBridge; each new MainActivity overwrites the reference.
        WebBridge.activity = this
        // Each launch begins with any running engine stopped and the service connection dropped.
        stopService()
        // The full-screen splash. A touch outside does not close it; only the end of anim2
        // dismisses it.
        val loadingDialog = LoadingDialog(this,android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.setOnDismissListener { }
        loadingDialog.show()


        val l1 = loadingDialog.findViewById<LinearLayout>(R.id.linear1)
        val l2 = loadingDialog.findViewById<LinearLayout>(R.id.linear2)
// 加载进来先展示第一段动画
        l1.visibility = View.VISIBLE
        var tipShown = false
        val l3 = loadingDialog.findViewById<LinearLayout>(R.id.linear3)
        // Both animators run from 0 to 1 over 4000 ms. anim1 grows l4 and anim2 grows l3, and the
        // end of anim2 drives what happens after the splash.
        val anim2 = ValueAnimator.ofFloat(0f, 1f)
        val l4 = loadingDialog.findViewById<LinearLayout>(R.id.linear4)
        val anim1 = ValueAnimator.ofFloat(0f, 1f)
        val l5 = loadingDialog.findViewById<LinearLayout>(R.id.linear5)
        anim1.addUpdateListener {
            val p = l4.layoutParams
            // The height is in pixels, not dp; an animated value of 0.5 gives 100 px.
            p.height = (200 * it.animatedValue as Float).toInt() // 目标高度200
            l4.layoutParams = p
        }
        anim1.duration = 4000
        anim1.start()

        anim2.addUpdateListener {
            val p = l3.layoutParams
            p.height = (200 * it.animatedValue as Float).toInt()
            l3.layoutParams = p
            // animatedFraction reaches 1 only on the last frame, and tipShown keeps l2 from being
            // made visible more than once.
            if (!tipShown && it.animatedFraction >= 1f) {
                tipShown = true
                l2.visibility = View.VISIBLE
            }
        }
// 动画结束后关闭加载框
        anim2.addListener(object : AnimatorListenerAdapter() {
            // The credential check waits for the 4-second splash, so the choice between login and
            // home is made after it closes.
            override fun onAnimationEnd(animation: Animator) {
                loadingDialog.dismiss()
                loadStoredCredentials()
            }
        })
        anim2.duration = 4000
        anim2.start()

        // The order of this list sets the tab indices: 0 home, 1 plans, 2 search, 3 MyFragment.
        // selectTab, onTabKey and onNewIntent rely on index 3 being a MyFragment.
        fragments = listOf(HomeFragment(), PlanGroupFragment(), SearchFragment(), MyFragment())
        fragmentTags = listOf("FFNAV_HomeFragment", "FFNAV_MyPlan", "FFNAV_SearchFragment", "FFNAV_MyFragment")

        // Each fragment is added and then hidden, so all four live in the container at once and a
        // tab switch only shows and hides them, which keeps each fragment's state. The commits run
        // asynchronously, in the order they were made.
        fragments.forEachIndexed { i: Int, it: Fragment ->
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.container, it, fragmentTags[i])
            transaction.commit()
            val hideTransaction = supportFragmentManager.beginTransaction()
            hideTransaction.hide(it)
            hideTransaction.commit()
        }

        items = listOf(
            findViewById(R.id.nav_home),
            findViewById(R.id.nav_plan),
            findViewById(R.id.nav_search),
            findViewById(R.id.nav_profile)
        )
        icons = listOf(
            findViewById(R.id.nav_home_icon),
            findViewById(R.id.nav_plan_icon),
            findViewById(R.id.nav_search_icon),
            findViewById(R.id.nav_profile_icon)
        )
        texts = listOf(
            findViewById(R.id.nav_home_text),
            findViewById(R.id.nav_plan_text),
            findViewById(R.id.nav_search_text),
            findViewById(R.id.nav_profile_text)
        )

        // Tapping the nav item at index i selects tab i.
        for (i in 0 until items.size) {
            items[i].setOnClickListener {
                selectTab(i)
            }
        }
        floatingNav = binding.floatingNav
        indicator = binding.indicator

        System.err.println("=========================11111 = "+ SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        ).format(
            Date()
        ))

        // scrollIndicator divides the nav width by 4, and that width is 0 until layout has run.
        // This polls every 100 ms until the bar has a width, then moves the indicator to the
        // current tab.
        lifecycleScope.launch {
            while (binding.floatingNav.width==0){
                delay(100)
            }
            scrollIndicator(selectedTab)
        }
        // selectTab also calls scrollIndicator, which may still see a width of 0 here; the
        // coroutine above places the indicator again once the bar has been laid out.
        lifecycleScope.launch {
            selectTab(INITIAL_TAB)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the activity is destroyed the engine is stopped and the service connection dropped.
        stopService()
    }

    private fun showLoginError() {
        // Only reports Stopped to statusFlow, run on the UI thread; showFragment and bindBack call
        // it.
        runOnUiThread { onServiceStatusChanged(Status.Stopped) }
    }

    /**
     * Runs on an IO coroutine from openSource. It removes every profile, picks the config text,
     * merges it with the bundled base config, validates it, writes configs/<id>.json and only then
     * creates the profile. Stored subscription text in store "0" takes priority over source.
     */
    private suspend fun addProfile(
        activity: MainActivity,
        name: String,
        source: String
    ) {
        val tp = TypedProfile()
        val profile1 = Profile(name = name, typed = tp)
        // The old profiles are deleted before anything else, so they are gone even if this profile
        // is never created.
        deleteAllProfiles()
        profile1.userOrder = ProfileManager.nextOrder()
        val profileId = ProfileManager.nextFileID()
        val configDirectory = File(activity.filesDir, "configs")
        configDirectory.mkdirs()
        val configFile = File(configDirectory, "$profileId.json")
        tp.path = configFile.path
        try {
            val sp = activity.getSharedPres("0")
            val home_sub_content = sp?.getString("home_sub_content","")
            val home_sub_content_2 = sp?.getString("home_sub_content_2","[]")
            val config: String
            // 已保存的订阅内容优先于来源地址
            if (home_sub_content != null && !home_sub_content.isBlank()) {
                config = home_sub_content
            } else if (source.startsWith("content://")) {
                // Throws if the resolver returns null for the URI; the catch below turns that into
                // an error toast.
                val inputStream = activity.contentResolver.openInputStream(Uri.parse(source)) as InputStream
                config = inputStream.use { it.bufferedReader().readText() }
            } else if (source.startsWith("file://")) {
                config = File(Uri.parse(source).path!!).readText()
            } else if (source.startsWith("http://") || source.startsWith("https://")) {
                config = HTTPClient().use { client ->
                    client.getString(source)
                }
            } else {
                // Throws IllegalStateException, which the catch shows as the toast "unsupported
                // source: …".
                error("unsupported source: $source")
            }
            // This is a plain substring test. Text without "outbounds" returns here, before any
            // file is written, before the progress bar is hidden and before the selected profile
            // changes.
            if (!config.contains("outbounds")){
                return
            }

            // Merges the subscription text, the asset data/config.json and the stored
            // home_sub_content_2 value, which defaults to "[]".
            var merged = ProxyConfigMerger.mergeConfigs(config, activity.readAssetsTxt("data/config.json"), home_sub_content_2.toString())
            var s = mergeSubscription(merged)
            // Throws on an invalid config, so nothing is written and no profile is created in that
            // case.
            Libbox.checkConfig(s)
            activity.lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) { activity.binding.progressBar.visibility = View.GONE }
            }
            FileOutputStream(configFile).use {
                it.write(s.toByteArray())
            }
            ProfileManager.create(profile1)
            // Lets connectIfNeeded fall back to this profile's id.
            activity.profile = profile1
        }catch (e:Exception){
            e.printStackTrace()
            activity.lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) { activity.binding.progressBar.visibility = View.GONE }
            }
            // No profile was created, and the old ones are deleted: none stays selected.
            activity.profile = null
            Settings.selectedProfile = -1L
            activity.showToaskError(e.message ?: e.toString())
            return
        }
        // These last two lines run only after success, not after a caught exception or the
        // early return above.
        activity.runOnUiThread( { activity.showToaskError("") })
        Settings.selectedProfile = profile1.id
    }

    /**
     * Rewrites route.rule_set so rule sets are read from bundled .srs files instead of being
     * downloaded. For each entry, the tag or url (lowercased) containing geosite or geoip sets
     * type to local, drops url and picks a path. "!cn" is tested before "cn" because
     * "geolocation-!cn" also contains "cn". An entry that matches none of the cases becomes local
     * with no path. If the route or rule_set is absent, or any cast fails, the input is returned
     * unchanged.
     */
    private fun mergeSubscription(json: String): String {
        return try {
            val root = JsonHelper.parse(Map::class.java, json) as MutableMap<String, Any>
            val route = root["route"] as MutableMap<String, Any>
            val ruleSet = route["rule_set"] as MutableList<MutableMap<String, Any>>

            for (entry in ruleSet) {
                // A missing key gives the text "null", so the contains tests below still run
                // without error.
                val tag = entry["tag"].toString().lowercase(Locale.getDefault())
                val url = entry["url"].toString().lowercase(Locale.getDefault())

                if (tag.contains("geosite") || url.contains("geosite")) {
                    entry["type"] = "local"
                    entry.remove("url")
                    // 根据标签猜 path
                    when {
                        tag.contains("!cn") || url.contains("!cn") -> entry["path"] = "rules/geosite/geolocation-!cn.srs"
                        tag.contains("ads") || url.contains("ads") -> entry["path"] = "rules/geosite/category-ads-all.srs"
                        tag.contains("private") || url.contains("private") -> entry["path"] = "rules/geosite/private.srs"
                        tag.contains("cn") || url.contains("cn") -> entry["path"] = "rules/geosite/cn.srs"
                    }
                } else if (tag.contains("geoip") || url.contains("geoip")) {
                    entry["type"] = "local"
                    entry.remove("url")
                    when {
                        tag.contains("private") || url.contains("private") -> entry["path"] = "rules/geoip/private.srs"
                        tag.contains("cn") || url.contains("cn") -> entry["path"] = "rules/geoip/cn.srs"
                    }
                }

                // 如果 download_detour 存在就移除
                if (entry["download_detour"] != null) {
                    // After these two lines the entry has no download_detour key.
                    entry["download_detour"] = "direct" // 改为 direct
                    entry.remove("download_detour")
                }
            }

            JsonHelper.toJson(root)
        } catch (e: Exception) {
            e.printStackTrace()
            json // 出错返回原始 JSON
        }
    }
    /**
     * Key of the stored client config that getEnableMap reads.
     */
    val XBOARD_URLS = "xboard_urls"

    /** The client config: kept whole, and each text entry under its own name (getXbData reads them). */
    fun initUrl(key: String, json: String) {
        // For example, key "k" with {"webServer":"w","n":1} stores the whole JSON as home_k and
        // "w" as home_webServer; values that are not strings, such as n, are not stored on their
        // own.
        updateXbData("home_$key", json)
        JsonHelper.toMap(json).forEach { (k, v) -> if (v is String) updateXbData("home_$k", v) }
    }

    /** The client config's switches (SUBSCRIBE_ENABLE...). */
    fun getEnableMap(): Map<String, Boolean> =
        JsonHelper.toMap(getXbData(XBOARD_URLS) ?: "{}").filterValues { it is Boolean }.mapValues { it.value as Boolean }

    /** The account balance from the stored user info, in cents like the plans' prices. */
    val balance: Double?
        get() = (JsonHelper.toMap(getXbData("info") ?: "{}")["balance"] as? Number)?.toDouble() ?: 0.0

    /**
     * True only when the stored value is exactly "Y".
     */
    fun isXiao(): Boolean = getXbData("xiao") == "Y"

    /**
     * Null when the store is missing or the key is absent.
     */
    fun getCacheData(name: String, key: String): String? = getSharedPres(name)?.getString(key, null)

    /**
     * Reads the whole asset as text; it throws if the asset does not exist.
     */
    fun readAssetsTxt(path: String): String = assets.open(path).bufferedReader().use { it.readText() }

    /** The user's subscription info (traffic figures and subscribe_url) from the panel, kept for the home tab. */
    fun initSubscribe() {
        // OkHttp runs these callbacks on a background thread. A failure is only logged, and a
        // response whose data is not an object stores nothing.
        ApiClient.get("${getUrl()}/api/v1/user/getSubscribe", object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) = e.printStackTrace()
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val data = JsonHelper.toMap(response.body.string())["data"] as? Map<*, *> ?: return
                updateXbData("home_subscribe", JsonHelper.toJson(data))
                // A missing subscribe_url is stored as an empty string.
                updateXbData("home_subscribeUrl", data["subscribe_url"]?.toString() ?: "")
            }
        })
    }

    /**
     * connectIfNeeded handles the profile check, the permission request and the connection.
     * BoxService starts here only if notification permission is already granted; otherwise the
     * permission result re-enters connectIfNeeded.
     */
    fun startBoxService() {
        connectIfNeeded()
        if (ServiceNotification.checkPermission()) BoxService.start()
    }

    /** Makes the node the default of the profile's selector; a running engine reloads to take it. */
    fun openProfile(name: String) {
        // Returns without a change when there is no selected profile or it has no path.
        val file = File(ProfileManager.get(Settings.selectedProfile)?.typed?.path ?: return)
        val root = JsonHelper.toMap(file.readText())
        // Takes the first outbound with this fixed selector tag; an outbound that is not a JSON
        // object makes the cast throw.
        val selector = (root["outbounds"] as? List<*>)?.firstOrNull { (it as Map<*, *>)["tag"] == "节点选择" } as MutableMap<String, Any?>? ?: return
        // No change when name is already the default or is not one of the selector's outbounds;
        // with outbounds ["A","B"], name "C" returns here.
        if (selector["default"] == name || (selector["outbounds"] as List<*>?)?.contains(name) != true) return
        selector["default"] = name
        file.writeText(JsonHelper.toJson(root))
        // Only a Started engine is told to reload; otherwise the new default takes effect when the
        // engine next starts.
        if (statusFlow.value == Status.Started) Libbox.newStandaloneCommandClient().serviceReload()
    }

    fun selectNode(name: String) = openProfile(name)

    /**
     * Sets the status bar colour first, then shows the progress bar.
     */
    fun showProgress(colorRes: Int, isLight: Boolean) {
        setStatusBarColor(colorRes, isLight)
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * With isLight false, setStatusBarColor ignores the colour resource and uses the theme's
     * colorBackground.
     */
    fun showOptionsList() = setStatusBarColor(R.color.home_bar_dim, false)

    fun getFragments(): List<Fragment> = fragments
    fun getIndicator(): TextView = indicator
    fun getBinding(): MainBinding = binding

    /**
     * The name comes from a string resource; the profile is built on an IO coroutine.
     */
    fun openSource(sourceURL: String) {
        val name = getString(R.string.open_source_repository)
        lifecycleScope.launch(Dispatchers.IO) {
            addProfile(this@MainActivity, name, sourceURL)
        }
    }

    /**
     * "/plan" selects tab 1 through the main looper, so it may be called from any thread.
     * "showMsg" selects tab 3 directly, so it must be called on the main thread, and then marks
     * the key in getOpenFrag(). Any other key is ignored.
     */
    fun onTabKey(k: String) {
        if (k == "/plan") {
            Handler(Looper.getMainLooper()).post { selectTab(1) }

        } else if (k == "showMsg") {
            val index = 3
            selectTab(index)

            val activeInfo = getOpenFrag()
            activeInfo.set(k,true)
        }
    }

    /**
     * It cannot be cancelled. OK finishes the activity, and the "go" button has no listener, so it
     * only closes the dialog.
     */
    fun showNotLocated() {
        val alert = MaterialAlertDialogBuilder(this)

        alert.setTitle(R.string.location_permission_title)

        val message = HtmlCompat.fromHtml(this.getString(R.string.request_old_android_location_permission), HtmlCompat.FROM_HTML_MODE_LEGACY)
        alert.setMessage(message)

        alert.setPositiveButton(R.string.ok) { _, _ -> this.finish() }

        alert.setNegativeButton(R.string.go, null)
        alert.setCancelable(false)
        alert.show()
    }

    /**
     * Moves the indicator, shows the fragment at index, and hides the fragment of the previous
     * selectedTab. The other tabs are already hidden, so they only get their icon tint and scale
     * updated. For a switch from 0 to 2, tab 0 is hidden and greyed, tab 2 is shown, and tabs 1
     * and 3 only get icon updates. When index equals selectedTab, only the show branch runs.
     */
    private fun selectTab(index: Int) {


        val selectedCard = ContextCompat.getColor(this, R.color.selected_card)
        val unselectedIcon = ContextCompat.getColor(this, R.color.unselected_icon)

            try {
                scrollIndicator(index)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        icons.forEachIndexed { i, icon ->
            try {
                // Uses the fragment manager's instance for the tag when there is one, and the list
                // entry otherwise.
                var fragment = supportFragmentManager.findFragmentByTag(fragmentTags[i])
                if (fragment == null) {
                    fragment = fragments[i]
                }

                if (i == index) {
                    // 显示选中 Fragment
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.show(fragment)
                    transaction.runOnCommit { }
                    transaction.commit()

                    items[index].setBackgroundResource(R.drawable.nav_item)
                    texts[index].setTextColor(selectedCard)
                } else if (i == selectedTab) {
                    // 隐藏上一个 Fragment
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.hide(fragment)
                    transaction.commit()

                    items[i].setBackgroundResource(R.drawable.nav_item)
                    texts[i].setTextColor(unselectedIcon)
                }

                // The selected icon gets the selected colour and is scaled to 1.15 over 150 ms;
                // the others go back to scale 1.
                icon.setColorFilter(if (i == index) selectedCard else unselectedIcon)
                icon.animate()
                    .scaleX(if (i == index) 1.15f else 1f)
                    .scaleY(if (i == index) 1.15f else 1f)
                    .setDuration(150)
                    .start()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        // Recorded only after the loop, which needed the old value to know which fragment to hide.
        selectedTab = index
        try {
            val myFragmentInstance = fragments[3] as MyFragment
            // Turned on at every tab switch, whichever tab was chosen.
            myFragmentInstance.backPressedCallback.isEnabled = true
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
    /**
     * Draws a View across the top of the decor view, with the status bar's height, in place of a
     * status bar colour. The edge-to-edge layout from onCreate leaves that area under the status
     * bar. Any previous view with the same fixed id is removed first, so only one such view exists
     * at a time.
     */
    fun setStatusBarColor(colorRes: Int, isLightStatusBar: Boolean) {
        val decorView = window.decorView

        // 状态栏颜色
        val color = if (isLightStatusBar) {
            ContextCompat.getColor(this, colorRes)
        } else {
            TypedValue().also { theme.resolveAttribute(android.R.attr.colorBackground, it, true) }.data
        }
        val tag = 123456789 // 随意定义一个 ID

        // 移除旧的状态栏
        val old = decorView.findViewById<View>(tag)
        if (old != null) (decorView as ViewGroup).removeView(old)

        // 创建新的状态栏
        val fake = View(this)
        fake.id = tag
        val rect = Rect()
        this.window.decorView.getWindowVisibleDisplayFrame(rect)
        // The top of the visible display frame is taken as the status bar height.
        val statusBarHeight = rect.top

        fake.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight
        ).apply { gravity = Gravity.TOP }
        fake.setBackgroundColor(color)

        (decorView as ViewGroup).addView(fake)
    }

    /**
     * Reads username and password from store "4". When both are non-empty the home tab is
     * selected; otherwise LoginActivity is started once and this activity finishes.
     */
    private fun loadStoredCredentials() {
        val sp = getSharedPres("4")
        val email = sp?.getString("username","")
        val password = sp?.getString("password","")
        if (email != null && email.isNotEmpty() && password != null && password.isNotEmpty()) {
            // The IO launch only switches back to the main thread, where selectTab runs.
            lifecycleScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) { selectTab(INITIAL_TAB) }
            }

        } else {
            // 首次进入，跳登录页
            if (loginLaunched) return // 防止 repeated launch
            var u = getUrl()
            if (u == null || u.isEmpty()) {
                // App data is set up first when no panel URL is stored.
                initAppData()
            }
            // Set before startActivity, so a second call returns at the guard above.
            loginLaunched = true
            val intent = Intent(this, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            // Finishing here means that going back from the login screen does not return to this
            // activity.
            finish()
        }
    }

    /** Set once the update dialog has been shown, so it shows once a run. */
    var updateDialogShown = false

    /** A guest who taps a row that needs an account goes to the login screen. */
    fun showLogin() {
        // Unlike loadStoredCredentials, this keeps this activity alive under the login screen.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    /** The support chat polls on its own timer; the main screen has nothing to refresh for it. */
    fun onKefuTick() {}

    /** A sub-screen's menu icon goes back to the account menu. */
    fun bindMenuIcon(icon: ImageView) {
        // Goes through the back dispatcher, so an enabled callback, such as the MyFragment one
        // that selectTab enables, runs before the default back action.
        icon.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    /**
     * Opens one of the panel's own pages (path under the client config's webServer, else the panel URL) in
     * webView and hands it the signed-in account; without reload a page already opened under name stays.
     */
    fun loadWebview(webView: WebView, name: String, path: String, reload: Boolean) {
        // The base is the stored webServer when it is non-empty and url otherwise; an empty
        // webServer with path "/x" loads url + "/x". openFrag[name] set to false records that the
        // page was opened.
        if (!reload && openFrag.containsKey(name)) return
        openFrag[name] = false
        webView.loadUrl((getXbData("webServer")?.takeIf { it.isNotEmpty() } ?: url) + path)
        evaluateJavaScript(webView, JsonHelper.toJson(loginVo))
    }

    /**
     * The same group gives the same PendingIntent request code, channel id and notification id, so
     * a newer notice replaces the older one. A tap brings this activity to the front with the
     * notice as JSON in "data", and onNewIntent handles it.
     */
    fun showNotice(vo: NoticVo) {
        var i = Intent(this@MainActivity, MainActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        i.putExtra("data",JsonHelper.toJson(vo))
        var contentIntent = PendingIntent.getActivity(this@MainActivity, Math.abs(vo.group.hashCode()), i, ServiceNotification.flags)

        val id = String.format(notificationTagFormat, vo.group)
        val builder = NotificationCompat.Builder(this@MainActivity, id)
        builder.setShowWhen(true)
        builder.setOnlyAlertOnce(true)
        builder.setAutoCancel(true)
        builder.setSmallIcon(vo.icon)
        builder.setContentTitle(vo.title)
        builder.setContentText(vo.text)
        builder.setNumber(vo.count)
        builder.setGroup(vo.group)
        builder.setGroupSummary(true)
        builder.setContentIntent(contentIntent)
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)

        val group = vo.group
        val groupName = vo.title
        // Channels exist from API 26. There the channel importance (default) controls the alert,
        // and below that the builder's HIGH priority does; the platform allows the same id to be
        // created again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationManager = Application.notificationManager
            val channel = android.app.NotificationChannel(String.format(notificationTagFormat, group), groupName, android.app.NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        Application.notificationManager.notify(notificationIdBase + Math.abs(vo.group.hashCode()), builder.build())
    }
    /**
     * The profile id comes from Settings, then from the profile addProfile just built, and
     * otherwise is -1, which only shows a warning. Without notification permission it asks for it
     * and returns, and the launcher result calls this method again.
     */
    fun connectIfNeeded() {
        var selectedProfile = Settings.selectedProfile
        if (selectedProfile == -1L) {
            selectedProfile = this.profile?.id ?: -1L
        }
        // Writes the id back, so a profile built by addProfile becomes the selected one.
        Settings.selectedProfile = selectedProfile
        if (Settings.selectedProfile < 0) {
            showToaskWarning(this.getString(R.string.require_profile))
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            // The progress bar is shown before the permission check, so the denial path in the
            // launcher hides it again.
            withContext(Dispatchers.Main) { binding.progressBar.visibility = View.VISIBLE }
        }
        if (!ServiceNotification.checkPermission()) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) { serviceConnection.connect() }
        }
    }

    /**
     * After the parent shows the fragment, statusFlow is set to Stopped.
     */
    override fun showFragment(frame: Fragment, pframe: Fragment, tag: String) {
        super.showFragment(frame,pframe,tag)
        showLoginError()
    }

    /**
     * Each step has its own try, so a failure while stopping BoxService still lets the close
     * broadcast go out and the connection drop. The broadcast is limited to this app's package.
     */
    fun stopService() {
        try {
            BoxService.stop()
        }catch (E:java.lang.Exception){
            E.printStackTrace()
        }
        try {
            Application.application.sendBroadcast(
                Intent("io.nekohasekai.sfa.SERVICE_CLOSE").setPackage(
                    Application.application.packageName
                )
            )
            serviceConnection.disconnect()
        }catch (E:java.lang.Exception){
            E.printStackTrace()
        }
    }

    /**
     * Each call uses a new standalone command client, then reconnects the shared commandClient
     * when it has been set.
     */
    fun setClashMode(item: String) {
        val cmd = Libbox.newStandaloneCommandClient()
        cmd.setClashMode(item)
        commandClient?.connect()
    }

    override fun onServiceStatusChanged(status: Status) {
        // postValue is safe off the main thread. LiveData delivers only the latest value when
        // several are posted before the main thread runs.
        this.statusFlow.postValue(status)
    }
    /**
     * Uses setValue, so it must run on the main thread. A location alert shows a permission dialog
     * when fine location is not granted; with the permission on API 29 and up it shows
     * showNotLocated; otherwise nothing is shown. Other alert types get an OK dialog, and a type
     * not listed below shows only the OK button.
     */
    override fun onServiceAlert(type: Alert, message: String?) {
        this.statusFlow.value = Status.Stopped
        if (type == Alert.RequestLocationPermission) {
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                val spanned: Spanned
                // HtmlCompat is used from API 24, and the older Html.fromHtml below that.
                if (Build.VERSION.SDK_INT >= 24) {
                    spanned = HtmlCompat.fromHtml(
                        this.getString(R.string.request_location_permission), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    spanned =
                        Html.fromHtml(this.getString(R.string.request_location_permission))
                }
                val alert = MaterialAlertDialogBuilder(this)
                alert.setTitle(R.string.location_permission_title)
                alert.setMessage(spanned)
                alert.setPositiveButton(R.string.ok) { _, _ -> }
                alert.setNegativeButton(R.string.go, null)
                alert.setCancelable(false)
                alert.show()
                return
            }
            if (Build.VERSION.SDK_INT >= 29) {
                showNotLocated()
                return
            }
            return
        }
        val alert = MaterialAlertDialogBuilder(this)
        alert.setPositiveButton(R.string.ok, null)
        if (type == Alert.StartService) {
            alert.setMessage(this.getString(R.string.service_start_error))
        } else if (type == Alert.CreateService) {
            alert.setTitle(R.string.service_create_error_title)
            alert.setMessage(this
                .getText(R.string.service_create_error_message))
        } else if (type == Alert.StopService) {
            alert.setMessage(this.getString(R.string.service_stop_error))
        } else if (type == Alert.InitializeService) {
            alert.setTitle(this.getString(R.string.service_error_title))
            alert.setMessage(message)
        } else if (type == Alert.StartCommandServer) {
            alert.setTitle(this.getString(R.string.service_command_server_error_title))
            alert.setMessage(message)
        } else if (type == Alert.RequestVPNPermission) {
            alert.setTitle(this.getString(R.string.service_vpn_permission_error_title))
            alert.setMessage(message)
        }
        alert.show()
    }

    /**
     * Sets statusFlow to Stopped, and the back icon finishes the activity.
     */
    fun bindBack(back:ImageView) {
        this.showLoginError()
        back.setOnClickListener { v ->  finish() }
    }
    /**
     * The width is split into 4 equal tabs with integer division: a 1000 px bar gives 250 px tabs,
     * so p = 2 moves the indicator to 500. It animates from the current translation over 250 ms.
     */
    fun scrollIndicator(p: Int) {
        val navWidth = floatingNav.width
        val tabWidth = navWidth / 4
        val targetX = tabWidth * p

        System.err.println("=========================222222 = "+ SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()).format(Date()))
        val anim = ValueAnimator.ofFloat(indicator.getTranslationX(), targetX.toFloat())
        anim.duration = 250
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.addUpdateListener{
            indicator.setTranslationX(it.getAnimatedValue() as Float)

        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                System.err.println("=========================444444 = "+ SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()).format(Date()))
            }
        })
        anim.start()

        System.err.println("=========================666666 = "+ SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()).format(Date()))
    }

    /**
     * Starts a URL test for the given tag on an IO coroutine through a standalone command client.
     */
    fun onItemTag(tag: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            Libbox.newStandaloneCommandClient().urlTest(tag)
        }

    }


    /**
     * Handles the "data" extra from showNotice. Only text containing "fragmentIdx" is parsed. One
     * back-stack entry is popped, the tab is selected, and the option at openIdx of that tab's
     * MyFragment is opened as a fragment tagged "FF_" + its name. Only index 3 holds a MyFragment,
     * so any other index throws after selectTab has already run, and the catch below logs it.
     */
    override fun onNewIntent(intent: Intent) {
        val data = intent.getStringExtra("data")
        if (data != null){
            try {
            if (data.contains("fragmentIdx")){
                val vo = JsonHelper.parse(NoticVo::class.java, data) as NoticVo
                try {
                    System.err.println("======supportFragmentManager.backStackEntryCount="+supportFragmentManager.backStackEntryCount)
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack()
                    }
                        }catch (e:Exception){}
                selectTab(vo.fragmentIdx)
                val selectFragment = fragments[vo.fragmentIdx] as MyFragment
                val item = selectFragment.options[vo.openIdx] as MyListVo
                val frag = item.frame
                (selectFragment.activity as MainActivity?)?.showFragment(frag,selectFragment,"FF_"+item.name)
            }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        super.onNewIntent(intent)
    }

}
