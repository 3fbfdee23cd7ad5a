/*
 * Runs the home screen of a proxy client: it inflates the view, restores the saved node name and
 * mode, and wires listeners for the mode tabs, swipe cards, node panel and start button. Node data
 * comes from a subscription fetched over HTTP, or from SharedPreferences, and passes through
 * parseOutbounds into OptionsVo lists, with flag paths from resolveFlagPath. collectOptions then
 * flattens these lists for display. The loading methods change the shared state: selectedName,
 * subscriptionOptions, groupedOptions, optionsByLabel and the flag caches. Listeners and UI tasks
 * posted through refreshOnUiThread read it. onCreateView must run before any loading, because it
 * sets binding, currentNameView and dropdownLayout, and onDestroyView nulls binding again.
 */
package app.callbacks

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.common.Constants
import app.common.DrawableLoader
import app.databinding.OptionsBinding
import app.subscribe.SubscribeCallback
import app.utils.HtmlUtils
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.OptionsVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.utils.CommandClient
import io.nekohasekai.sfa.utils.HTTPClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlin.math.abs

/**
 * Most loading and UI methods return early or do nothing while binding or the host activity is
 * missing, so work that finishes after the view is destroyed has no effect.
 */
class HomeFragment : LayoutFragment(R.layout.layout_home) {

    //变量
    @JvmField var hasSelectedNode   = false          // 标记是否选择过节点
    /**
     * Touch origin saved on ACTION_DOWN, and later deltas in handleSwipe are measured from it.
     */
    var touchStartX = 0f
    var touchStartY = 0f
    /**
     * Turns true once a horizontal drag passes a third of swipeThreshold, and stays true until the
     * finger lifts or the gesture is cancelled.
     */
    var isSwiping = false
    var binding: OptionsBinding? = null

    /**
     * Set in onCreateView. parseOutbounds compares its text with each outbound tag to mark the
     * selected row, so it must exist before saved subscriptions are parsed.
     */
    var currentNameView: TextView? = null
    /**
     * Node list panel. Both refreshOnUiThread and hideDropdown skip their work while it is GONE.
     */
    var dropdownLayout: LinearLayout? = null
    var nodeListView: ListView? = null

    /**
     * Both clients are built with the fragment's lifecycleScope when the fragment is constructed,
     * and are disconnected in onDestroyView.
     */
    @JvmField val statusClient = CommandClient(lifecycleScope, CommandClient.ConnectionType.Status, ServiceStatusHandler(this))
    @JvmField val clashModeClient = CommandClient(lifecycleScope, CommandClient.ConnectionType.ClashMode, CommandHandler(this))

    val defaultSelectName             = "自动选择"
    /**
     * Restored from getXbData("selectName") in onCreateView. It falls back to defaultSelectName
     * when that is empty or when no collected option has this label.
     */
    var selectedName                = ""       // 当前选中的选项名
    @JvmField var selectedMode               = "Rule"                   // 存放选择模式，Global/Rule/Direct

    /**
     * Options of the main subscription. parseOutbounds clears and refills this same list in place,
     * so other holders of the reference see the new contents.
     */
    var subscriptionOptions = ArrayList<OptionsVo>()
    /**
     * Shared subscriptions keyed by group title. Insertion order is kept, so collectOptions lists
     * them in the order they were fetched or restored.
     */
    val groupedOptions = LinkedHashMap<String, ArrayList<OptionsVo>>()
    /**
     * Lookup by label. When two outbounds share a tag, the one parsed later replaces the earlier
     * one. onCreateView may replace the whole map with the saved selectJson.
     */
    var optionsByLabel = HashMap<String, OptionsVo>()       // 快速查找：根据节点名称查找OptionsVo
    /**
     * Filled once by loadFlags. parseOutbounds removes the first prefix found in a tag to build
     * the display name.
     */
    val emojiPrefixes = ArrayList<String>()                 // 国旗前缀匹配
    /**
     * Keyed by asset path without a leading slash, so each flag image is decoded only once.
     */
    val flagDrawables = HashMap<String, Drawable>()         // 国旗图片Drawable
    /**
     * Keyed by node name, with names containing 台湾 folded to that key. An empty value records a
     * name that matched a country with no flag file.
     */
    val flagCache = HashMap<String, String>()               // 缓存已匹配过的国家对应的国旗路径（避免重复匹配）

    var isReady: Boolean = true
    /**
     * Starts at 5 and is set to 1 each time the fragment is shown again.
     */
    var refreshMode = 5
    /**
     * Reset and filled as a side effect of buildSubscribeUrl. It only holds the SUBSCRIBE_URL
     * value when that value starts with http, and may list several URLs, one per line.
     */
    var subscribeUrl: String = ""                                      //后台主机存储的订阅url
    /**
     * An Int, so swipeThreshold / 3 is 20 and swipeThreshold / 2 is 30 by integer division.
     */
    val swipeThreshold = 60            //滑动阈值（像素）
    val swipeVelocityThreshold = 500f                  //滑动速度阈值

    val prefsName = "0"
    val optionsKey = "home_options"
    /**
     * Keys with keySuffix appended hold the shared subscriptions as JSON arrays. The plain keys
     * hold only the main subscription.
     */
    val subContentKey = "home_sub_content"
    val keySuffix = "_2"
    val testedCountText = R.string.home_tested_count

    companion object {

        /**
         * Animates a view back to its resting position at full opacity over 200 ms, undoing the
         * drag applied in handleSwipe.
         */
        fun slideViewIn(view: View) {
            view.animate().translationX(0f).alpha(1f).setDuration(200).start()
        }

        @JvmStatic
        fun updateTabStyles(
            activity: MainActivity, nodeTab: LinearLayout, nodeIcon: ImageView, nodeText: TextView,
            modeTab: LinearLayout, modeIcon: ImageView, modeText: TextView, settingsTab: LinearLayout,
            settingsIcon: ImageView, settingsText: TextView, fragment: HomeFragment
        ) {
            // Gives all three tabs the same selected background, icon and primary colour.
            activity.setStatusBarColor(R.color.background_color, true)
            nodeTab.setBackgroundResource(R.drawable.bg_tab_selected)
            nodeIcon.setImageResource(R.drawable.ic_node)
            nodeText.setTextColor(ContextCompat.getColor(activity, R.color.primary_color))

            modeTab.setBackgroundResource(R.drawable.bg_tab_selected)
            modeIcon.setImageResource(R.drawable.ic_mode)
            modeText.setTextColor(ContextCompat.getColor(activity, R.color.primary_color))

            settingsTab.setBackgroundResource(R.drawable.bg_tab_selected)
            settingsIcon.setImageResource(R.drawable.ic_settings)
            settingsText.setTextColor(ContextCompat.getColor(activity, R.color.primary_color))

            // Re-sends the fragment's current mode, but only while the service status is Started.
            if (activity.statusFlow.value == Status.Started) {
                activity.setClashMode(fragment.selectedMode)
            }
        }
    }

    override fun onViewCreated(view: View) {

    }

    override fun loadHomeData() {
        // Returns unless the host is a MainActivity and the view binding exists. The update
        // coroutine then runs on Dispatchers.IO, off the main thread.
        val activity = activity as MainActivity? ?: return
        if (binding == null) return
        lifecycleScope.launch(Dispatchers.IO) { MainActivityUpdateCoroutine(activity, this@HomeFragment, null).invoke(this, null) }
    }

    fun refreshOnUiThread(activity: MainActivity?) {            // 刷新UI线程
        // Skips the rebuild while the node panel is GONE. Otherwise it posts DataLoadTask, so it
        // may be called from a background thread.
        if (dropdownLayout?.visibility == View.GONE) return
        activity?.runOnUiThread(DataLoadTask(this, activity))
    }

    // 确定国旗路径，根据传入的 list 和 name，返回对应的国家国旗路径
    fun resolveFlagPath(list: List<Map<String, Any?>>, nameStr: String): String {
        // All 台湾 variants share one cache entry, so the lookup below runs once for them.
        var name = nameStr
        if (name.contains("台湾")) {
            name = "台湾"
        }
        if (flagCache.containsKey(name)) {
            return flagCache[name].toString()
        }
        // A leading IEPL or iepl gets a # so its trailing separator can be removed with it. For
        // example, "IEPL｜香港 01" becomes "#IEPL｜香港 01", then "#｜香港 01", then "香港 01".
        val cleanedName = (if (!name.startsWith("IEPL") && !name.startsWith("iepl")) name else "#$name")
            .replace("IEPL", "").replace("iepl", "")
            .replace("#｜", "").replace("#|", "")
            .replace("｜｜", "").replace("||", "")
        // The country part is the text before the first full-width bar, or before the first ASCII
        // bar if there is one. So "香港｜01" gives "香港".
        var nameNation = cleanedName.split("｜")[0]
        if (cleanedName.contains('|')) {
            nameNation = cleanedName.split("|")[0]
        }
        if (nameNation.length == 0) return ""
        // Each flag entry holds a remark JSON object whose "name" array lists strings to look for,
        // and a value holding the file name. The first string found inside the country part wins.
        for (map in list) {
            val remark = map["remark"] as CharSequence?
            if (!remark.isNullOrEmpty() && !flagCache.containsKey(name)) {
                try {
                    val jo = Gson().fromJson<Map<*, *>>(
                        map["remark"] as String,
                        ObjectMapTypeToken().type
                    )
                    // The name field is serialised again and parsed as a list of strings, so a
                    // value Gson first read as a generic list comes back typed.
                    val jsonArray = Gson().fromJson<List<String>>(
                        Gson().toJson(jo["name"]),
                        StringListTypeToken().type
                    )

                    for (s in jsonArray) {
                        if (nameNation.contains(s) && !flagCache.containsKey(name)) {
                            val value = map["value"] as CharSequence?
                            flagCache[name] = if (!value.isNullOrEmpty()) "/flags/" + (map["value"] as String) else ""
                            return flagCache[name].toString()
                        }
                    }
                } catch (ex: Exception) {
                    // A remark that fails to parse is logged and skipped, and the search goes on
                    // with the next entry.
                    ex.printStackTrace()
                }
            }
        }
        // Reached when nothing matched. Only a cache entry written earlier can give a non-empty
        // result here.
        val s = flagCache[name]                     //用于根据key来获取map中的value
        s ?: return ""

        return if (s.isNotEmpty()) {
            s
        } else {
            ""
        }
    }

    fun loadFlags(preferences: SharedPreferences?): List<Map<String, Any?>> {  //从本地缓存或资产文件加载国旗数据。
        // The flag list saved under home_flags is used first. The bundled data/flags.json asset is
        // read only when that list is empty.
        var list = Gson().fromJson<List<Map<String, Any?>>>(preferences?.getString("home_flags", "[]"), NameListType().type)
        if (list.isEmpty()) {
            list = Gson().fromJson<List<Map<String, Any?>>>(
                (activity as MainActivity?)?.readAssetsTxt("data/flags.json"),
                NameListType().type
            )
        }
        // Emoji prefixes are read only on the first call. Only the values of the asset's JSON map
        // are kept.
        if (emojiPrefixes.isEmpty()) {
            try {
                val b = JsonHelper.toMap((activity as MainActivity?)?.readAssetsTxt("data/flags-emoji.json"))
                for (entry in b!!.entries) {
                    emojiPrefixes.add(entry.value.toString())
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return list!!
    }

    /**
     * Builds a flat list with header rows. A header is an OptionsVo whose label and names are all
     * the group title, with zero port and no flag.
     */
    fun collectOptions(): ArrayList<OptionsVo> {
        val list = ArrayList<OptionsVo>()

        // 添加订阅选项
        if (subscriptionOptions.isNotEmpty()) {
            list.add(OptionsVo("默认的订阅", "默认的订阅", "默认的订阅", "", "", 0, "", 0, false))
            list.addAll(subscriptionOptions)
        }
        // 添加分组
        if (groupedOptions.isNotEmpty()) {
            for (key in groupedOptions.keys) {
                // Groups with a null or empty list get no header row.
                if (groupedOptions[key].isNullOrEmpty()) continue
                list.add(OptionsVo(key, key, key, "", "", 0, "", 0, false))

                list.addAll(groupedOptions[key]!!)
            }
        }

        return list
    }

    fun buildSubscribeUrl(activity: MainActivity?): String {
        activity ?: return ""
        // In xiao mode the version is " 1.13.12". URLEncoder turns its leading space into "+", so
        // the encoded value is "+1.13.12"; otherwise it is empty.
        val version = "".let {
            if (activity.isXiao()) {
                " 1.13.12"                  // 兼容xiao节点订阅地址
            } else {
                ""
            }
        }
        val userAgentEncode = URLEncoder.encode(version, StandardCharsets.UTF_8.toString())
        val xbSubscribeUrl = "${activity.getXbData("subscribeUrl")}"
        val subscribeUrlName = activity.getXbData("SUBSCRIBE_URL")

        val newUrl = if (activity.isXiao()) {
            if (xbSubscribeUrl.isNotEmpty() && !xbSubscribeUrl.contains("/v1/client/subscribe")) {
                "$xbSubscribeUrl${if (xbSubscribeUrl.contains('?')) "&" else "?"}flag=sing-box${userAgentEncode}".apply {
                    Log.i(HomeFragment::class.java.simpleName, "===订阅地址3，适配xiao接口")
                }
            } else {
                // Otherwise the URL is built from Constants.SUBSCRIBE_FORMAT with the host URL,
                // the encoded version and the login token, which may be null.
                String.format(Constants.SUBSCRIBE_FORMAT, activity.getUrl(), userAgentEncode, activity.getLoginVo()?.token).apply {
                    Log.i(HomeFragment::class.java.simpleName, "===订阅地址4，获取默认接口")
                }
            }
        } else {
            String.format(Constants.SUBSCRIBE_FORMAT, activity.getUrl(), userAgentEncode, activity.getLoginVo()?.token).apply {
                Log.i(HomeFragment::class.java.simpleName, "===订阅地址4，获取默认接口")
            }
        }
        // Cleared on every call, so a share URL from an earlier call does not survive once
        // SUBSCRIBE_URL is empty or not HTTP.
        subscribeUrl = ""
        subscribeUrlName?.takeIf { it.isNotEmpty() }?.apply { if (startsWith("http")) subscribeUrl = this }

        return newUrl
    }

    /**
     * Handles the touch events passed in for a view. isRight decides whether ACTION_DOWN is
     * consumed and what a released drag that falls short returns. Right drags press
     * firstCardButton and left drags press secondCardButton.
     */
    fun handleSwipe(event: MotionEvent, view: View, isRight: Boolean): Boolean {
        val activity = activity as MainActivity?
        var result = true
        // The status bar colour is reset on every touch event, before the action is examined.
        activity?.setStatusBarColor(R.color.background_color, true)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y
                isSwiping = false
                return isRight
            }

            MotionEvent.ACTION_MOVE -> {
                val currentX = event.x
                val currentY = event.y
                val deltaX = currentX - touchStartX
                val deltaY = currentY - touchStartY

                // Only mostly horizontal moves of more than 10 px count. The drag starts once it
                // is past 20 px, which is swipeThreshold / 3.
                if (abs(deltaX) > abs(deltaY)) {
                    if (abs(deltaX) > 10f) {
                        if (abs(deltaX) > swipeThreshold / 3 && !isSwiping) {
                            isSwiping = true
                        }

                        if (isSwiping) {
                            when {
                                deltaX > 0 -> {
                                    view.translationX = deltaX
                                    // The view fades with distance. On a 400 px wide view, a 100
                                    // px drag gives an alpha of 0.75.
                                    view.alpha = 1 - (abs(deltaX) / view.width)
                                    return true
                                }
                                deltaX < 0 -> {
                                    view.translationX = deltaX
                                    view.alpha = 1 - (abs(deltaX) / view.width)
                                    return true
                                }
                            }
                            return false
                        }
                    }
                }
                return false
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (isSwiping) {
                    val deltaX = event.x - touchStartX
                    // Event times are in milliseconds, scaled here to pixels per second. A zero
                    // duration gives Infinity or NaN, because this is float division, and does not
                    // throw.
                    val velocity = deltaX / (event.eventTime - event.downTime) * 1000

                    when {
                        // A right swipe fires past 60 px, or past 30 px when faster than 500 px/s.
                        // For example, 40 px in 50 ms is 800 px/s, so it fires. A left swipe needs
                        // more than 60 px and has no speed shortcut.
                        deltaX > swipeThreshold || (deltaX > swipeThreshold / 2 && velocity > swipeVelocityThreshold) -> {
                            binding?.firstCardButton?.performClick()
                        }
                        deltaX < -swipeThreshold -> {
                            binding?.secondCardButton?.performClick()
                        }
                        else -> {
                            // A drag too short to fire slides the view back instead.
                            slideViewIn(view)
                            result = isRight
                        }
                    }
                    // Cleared here so the next gesture starts from ACTION_DOWN state.
                    isSwiping = false
                    return result
                }
                return false
            }
            else -> return false
        }
    }

    fun hideDropdown() {
        if (dropdownLayout?.visibility == View.GONE) return

        // Slides the panel down by its own height over 300 ms. What happens when the animation
        // ends is left to FadeAnimationListener.
        val anim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
        )
        anim.duration = 300
        anim.setAnimationListener(FadeAnimationListener(0, this))

        dropdownLayout?.startAnimation(anim)
        val activity = activity as MainActivity?
        if (activity != null) {
            activity.runOnUiThread { activity.setStatusBarColor(R.color.background_color, true) }
        }
    }

    fun updateTrafficUsage() {
        try {
            val activity = activity as MainActivity? ?: return
            // This stored value is a JSON object with transfer_enable, d and u. When it is missing
            // or empty, the subscription data is set up again and loaded in a coroutine, and no
            // traffic is shown yet.
            val subscribeUrl = activity.getXbData("subscribe")
            if (subscribeUrl.isNullOrEmpty()) {
                activity.initSubscribe()
                lifecycleScope.launch { SubscribeLaunchCoroutine(this@HomeFragment, activity).run() }
                return
            }
            val map: Map<*, *> = Gson().fromJson<Map<*, *>>(
                subscribeUrl,
                ObjectMapTypeToken().type
            )
            // Gson reads untyped JSON numbers as Double, hence these casts. A missing or
            // non-numeric field throws, and the catch below logs it.
            val total = map["transfer_enable"] as Double
            var used = 0.0
            val download = map["d"] as Double
            val upload = map["u"] as Double
            // Negative download or upload counters are ignored rather than subtracted.
            if (download >= 0) {
                used += download
            }
            if (upload >= 0) {
                used += upload
            }

            val usedStr = "<b>${Libbox.formatBytes(used.toLong())}</b> / ${Libbox.formatBytes(total.toLong())}"
            val spanned = HtmlUtils.fromHtml(usedStr)
            binding?.trafficText?.setText(spanned)

            // The progress bar shows the share left, not the share used. For example, a total of
            // 100 with 30 used gives 70, and use above the total is clamped to 0.
            var free = total - used
            val percent = free / total * 100
            free = if (percent < 0) 0.0 else percent
            binding?.trafficProgress?.setProgress(free.toInt())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // 加载订阅数据
    fun loadSubscriptions(activity: MainActivity) {
        // Must run off the main thread: fetchSubscription reads the HTTP response synchronously.
        val flags: List<Map<String, Any?>>
        val preferences = activity.getSharedPres(prefsName)
        val json = preferences?.getString(optionsKey, "[]")
        subscriptionOptions = Gson().fromJson<ArrayList<OptionsVo>>(json, OptionsListCacheTypeToken().type) ?: ArrayList()
        flags = loadFlags(preferences)
        // Called before the share check below, because it also sets the subscribeUrl field that
        // the check reads.
        val sub = buildSubscribeUrl(activity)
        Log.i(HomeFragment::class.java.simpleName, "===分享的订阅地址==>")
        // With no cached main options, the subscription is fetched again. Otherwise the saved raw
        // content is parsed.
        if (subscriptionOptions.isEmpty()) {
            // Without a non-empty token, nothing is fetched. The notice is posted and
            // openSource is skipped.
            if (activity.getLoginVo()?.token == null || (activity.getLoginVo()?.token != null && activity.getLoginVo()?.token!!.isEmpty())) {
                (this.activity as MainActivity?)?.runOnUiThread { activity.showToaskWarning(getString(R.string.warn_not_logined)) }
                return
            }
            // Writes into subscriptionOptions itself, under the plain cache keys.
            fetchSubscription(sub, flags, subscriptionOptions, optionsKey, subContentKey)

            // 如果分享订阅是开启状态，那么获取新的订阅链接
            if (activity.getEnableMap()["SUBSCRIBE_ENABLE"] == true && subscribeUrl.isNotEmpty() && subscribeUrl.startsWith("http")) {
                // The share setting may hold several URLs, one per line, and blank lines are
                // dropped.
                val array = subscribeUrl.split(Regex("\\r?\\n")).filter { !it.isBlank() }.toTypedArray()
                val urlsToEdit = preferences?.edit()
                // Both suffixed keys are removed first, because parseOutbounds appends to them.
                // Without this, each reload would pile up copies of earlier shared subscriptions.
                urlsToEdit?.remove(optionsKey + keySuffix)
                urlsToEdit?.remove(subContentKey + keySuffix)
                urlsToEdit?.apply()

                // 使用fetch获取解析后的内容
                for ((index, url) in array.withIndex()) {
                    val options = ArrayList<OptionsVo>()
                    fetchSubscription(url, flags, options, optionsKey + keySuffix, subContentKey + keySuffix)
                    // Groups are named by 1-based position. A fetch that goes to the API callback
                    // instead of parsing leaves its group empty here, and collectOptions then
                    // skips it.
                    groupedOptions["分享的订阅${index + 1}"] = options
                }
            }

            // 刷新UI线程
            refreshOnUiThread(activity)
        } else {
            loadSavedSubscriptions(preferences, flags)
            refreshOnUiThread(activity)
        }
        // Runs on every path except the missing-token return, including after the cached-data
        // path.
        activity.openSource(sub)
    }

    // 加载已保存的订阅数据
    fun loadSavedSubscriptions(preferences: SharedPreferences?, list: List<Map<String, Any?>>) {
        val subscriptionJson = preferences?.getString(subContentKey, "")
        if (!subscriptionJson.isNullOrBlank()) {
            // The main subscription is rebuilt from the raw content saved under subContentKey, not
            // from the saved options JSON.
            parseOutbounds(subscriptionJson, optionsKey, subContentKey, list, subscriptionOptions)
        }

        val savedUrlsJson = preferences?.getString(subContentKey + keySuffix, "[]")
        // Prefs give "[]" when the key is absent. That is not blank, so this block runs and finds
        // nothing to add.
        if (!savedUrlsJson.isNullOrBlank()) {
            val optionsKeyToRemove = optionsKey
            val subContentKeyToRemove = subContentKey
            val preferenceEdit = preferences?.edit()
            // The suffixed keys are cleared before parsing, because parseOutbounds appends each
            // content back under them. The stored list is rebuilt as it is read, not doubled.
            // apply updates the in-memory values at once, so those reads already see the removal.
            preferenceEdit?.remove(optionsKeyToRemove + keySuffix)
            preferenceEdit?.remove(subContentKeyToRemove + keySuffix)
            preferenceEdit?.apply()

            val array = JsonHelper.toList(String::class.java, savedUrlsJson)
            if (array != null && array.isNotEmpty()) {
                for (index in array.indices) {
                    val url = array[index]
                    val options = ArrayList<OptionsVo>()
                    // Each stored entry is the raw content of one shared subscription. It is
                    // rebuilt into a group named by its 1-based position.
                    parseOutbounds(url!!, optionsKey + keySuffix, subContentKey + keySuffix, list, options)
                    groupedOptions["分享的订阅${index + 1}"] = options
                }
            }
        }
    }

    // 显示选中节点的信息
    fun showSelectedNode(vo: OptionsVo?) {
        // When vo is null, the stored name is shown with a grey, empty latency and no flag.
        val binding = binding ?: return

        val currentNode = binding.flagImage
        val currentNodeIcon = binding.latencyIcon
        val currentLatency = binding.latencyText

        if (vo != null) {
            try {
                // Any "null" text is removed, and a leading slash is dropped so the path is
                // relative to the assets. For example, "/flags/x.png" becomes "flags/x.png".
                var imageSrcCtr = vo.imgSrc.replace("null", "")
                if (imageSrcCtr.startsWith("/")) {
                    imageSrcCtr = imageSrcCtr.replaceFirst("/", "")
                }

                // num is the latency in ms. 999 is the untested value set in parseOutbounds and
                // shows "-", and a negative value means timeout and shows red.
                val time = vo.num
                val color = when {
                    time == 999 -> Color.parseColor("#00c385")
                    time < 0 -> Color.parseColor("#ec0000")
                    else -> Color.parseColor("#00c385")
                }

                currentLatency.text = when {
                    time < 0 -> "超时"
                    time == 999 -> "-"
                    else -> "${time}ms"
                }
                currentLatency.setTextColor(color)
                currentNodeIcon.setColorFilter(color)
                currentNode.visibility = View.VISIBLE
                (currentNode.parent as CardView).visibility = View.VISIBLE

                // A cached drawable is reused. An empty path hides the flag and its card. Any
                // other path is decoded from assets, prepared and cached.
                if (flagDrawables.containsKey(imageSrcCtr)) {
                    currentNode.setImageDrawable(flagDrawables[imageSrcCtr])
                } else if (imageSrcCtr.isEmpty()) {
                    currentNode.visibility = View.INVISIBLE
                    (currentNode.parent as CardView).visibility = View.INVISIBLE
                } else {
                    val inputStream = (activity as MainActivity?)?.assets?.open(imageSrcCtr)
                    val drawableCtr = DrawableLoader.load(requireContext(), inputStream!!)
                    drawableCtr.prepare()
                    flagDrawables[imageSrcCtr] = drawableCtr
                    currentNode.setImageDrawable(drawableCtr)
                    inputStream.close()
                }
            } catch (ex: Exception) {
                // A missing asset or a failed decode is only logged. The latency text set above
                // stays.
                ex.printStackTrace()
            }
        } else {
            val color = Color.parseColor("#cccccc")
            currentNameView?.text = selectedName
            currentNode.setImageDrawable(null)
            currentNode.visibility = View.INVISIBLE
            currentLatency.text = ""
            currentLatency.setTextColor(color)
            currentNodeIcon.setColorFilter(color)
        }
    }

    fun fetchSubscription(url: String, flags: List<Map<String, Any?>>, options: ArrayList<OptionsVo>, optionsCacheKey: String, contentCacheKey: String) {
        Log.i(HomeFragment::class.java.simpleName, "===订阅地址1")
        (activity as MainActivity?)?.getSharedPres(prefsName)
        // The body is fetched synchronously, and the HTTP client is closed once the call returns.
        val result = HTTPClient().use { it.getString(url) }
        Log.i(HomeFragment::class.java.simpleName, "===订阅地址1，返回结果")
        // A response without "outbounds" is passed, with the raw text and cache keys, to
        // ApiClient.requestSubscribe through SubscribeCallback. That path returns without
        // refreshing the UI or calling openSource.
        if (!result.contains("outbounds")) {
            try {
                ApiClient.requestSubscribe(url, SubscribeCallback(result, this, flags, options, optionsCacheKey, contentCacheKey, url))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return
        }
        parseOutbounds(result, optionsCacheKey, contentCacheKey, flags, options)

        refreshOnUiThread(activity as MainActivity?)
        (activity as MainActivity?)?.openSource(url)
    }

    fun parseOutbounds(
        content: String, optionsCacheKey: String, contentCacheKey: String,
        list: List<Map<String, Any?>>,
        outbounds: MutableList<OptionsVo>
    ) {
        // When outbounds is missing or not a list, nothing changes: the target list, the caches
        // and the UI stay as they were.
        val jsonObject = Gson().fromJson<Map<*, *>>(content, ObjectMapSettingsTypeToken().type)
        val outboundsRaw = jsonObject["outbounds"]
        val outboundsList = when (outboundsRaw) {
            is List<*> -> outboundsRaw
            else -> null
        }

        if (outboundsList != null) {
            // The caller's list is emptied and refilled, so a reference such as
            // subscriptionOptions stays valid.
            outbounds.clear()
            for (obj in outboundsList) {
                val map0 = obj as? Map<*, *>
                val jName = map0?.get("tag")
                val name = jName as String
                // Tags carrying remaining-traffic, reset or expiry info are skipped, so they never
                // become nodes.
                if (name.contains("剩余流量") || name.contains("重置剩余") || name.contains("套餐到期")) continue

                val mapInternal = obj as Map<*, *>
                val server = HtmlUtils.getServer(mapInternal) as String
                val port = (HtmlUtils.getServerPort(mapInternal) as Number).toInt()
                // Outbounds with a blank server or a non-positive port are skipped as nodes.
                if (server.isBlank() || port <= 0) continue
                var filterStr: String = name
                // Only the first emoji prefix found is removed from the display name. The label
                // keeps the full tag.
                for (emojiPrefix in emojiPrefixes) {
                    if (name.contains(emojiPrefix)) {
                        filterStr = name.replace(emojiPrefix, "")
                        break
                    }
                }
                val flagPath = resolveFlagPath(list, name)
                val selected = currentNameView?.text == name

                // Latency starts at 999, which showSelectedNode shows as "-", so the ping pass
                // below picks up every new entry.
                outbounds.add(OptionsVo(name, name, filterStr, server, server, port, flagPath, 999, selected))
            }
            for (o in outbounds) {
                // This second pass sets selection from selectedName and replaces the first pass's
                // match against the name view text.
                o.selected = selectedName == o.label
                // The flag path is resolved again when it is empty or has no png in it.
                if (o.imgSrc.isEmpty() || !o.imgSrc.contains("png")) {
                    val path = resolveFlagPath(list, o.label)
                    o.imgSrc = path
                }

                // Values of 0 or less, over 500, or the 999 starting value each start their own
                // ping coroutine on Dispatchers.IO.
                if (o.num <= 0 || o.num > 500) {
                    lifecycleScope.launch(Dispatchers.IO) { OptionsPingCoroutine(o, this@HomeFragment, null).invoke(this, null) }
                }
                optionsByLabel[o.label] = o
            }
            // 更新缓存
            val pp = (activity as MainActivity?)?.getSharedPres(prefsName)
            // Suffixed keys accumulate: this option list and this raw content are appended to the
            // stored arrays, one entry per shared subscription. Plain keys are overwritten with
            // the current list and its content.
            if (optionsCacheKey.endsWith(keySuffix)) {
                val json = pp?.getString(optionsCacheKey, "[]")
                val jsonContent = JsonHelper.toList(List::class.java, json.toString()) as MutableList<Any?>
                jsonContent.add(outbounds)
                val sub = pp?.getString(contentCacheKey, "[]")
                val subStrList = JsonHelper.toList(String::class.java, sub.toString()) as MutableList<Any?>
                subStrList.add(content)

                pp?.edit {
                    putString(optionsCacheKey, Gson().toJson(jsonContent))
                    putString(contentCacheKey, Gson().toJson(subStrList))
                }
            }else{
                pp?.edit {
                    putString(optionsCacheKey, Gson().toJson(outbounds))
                    putString(contentCacheKey, content)
                }
            }

            refreshOnUiThread(activity as MainActivity?)
        }
    }

    /**
     * Steps here are in order. binding must be set before anything reads it, and the panel views
     * must be set before saved subscriptions are parsed. The saved selection is checked only after
     * every option list is filled.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val newBinding = OptionsBinding.inflate(inflater, container, false)
        binding = newBinding

        val activity = activity as MainActivity?
        val binding = binding
        if (activity != null && binding != null) {
            val spinnerSpeeds = binding.speedSpinner
            val statusImage = binding.statusImage
            // Any running service is stopped each time the view is created.
            BoxService.stop()

            val selectName = activity.getXbData("selectName")
            if (!selectName.isNullOrEmpty()) selectedName = selectName
            if (selectedName.length == 0) selectedName = defaultSelectName
            val selectMode = activity.getXbData("selectMode")
            if (!selectMode.isNullOrEmpty()) selectedMode = selectMode
            // 如果选择节点名不是默认的，那么表示有选择过节点
            hasSelectedNode = (selectedName != defaultSelectName)

            val loadingIcon = binding.loadingIcon
            loadingIcon.visibility = View.INVISIBLE
            activity.getRotateAnimation()
            // Tied to viewLifecycleOwner, so observation ends with the view, not the fragment.
            activity.statusFlow.observe(
                viewLifecycleOwner,
                FunctionObserver(ServiceStatusCallback(binding, this, loadingIcon, statusImage, activity))
            )
            binding.startButton.setOnClickListener(MultiClickListener(activity, this, binding, statusImage, loadingIcon, 0))
            updateTrafficUsage()

            // 初始化速度选择Spinner
            val speedOptions = arrayListOf(getString(R.string.speed_100), getString(R.string.speed_20), getString(R.string.speed_10))
            val adapter = MultiTypeArrayAdapter(activity, android.R.layout.simple_spinner_item, speedOptions, 0)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerSpeeds.adapter = adapter
            spinnerSpeeds.textAlignment = View.TEXT_ALIGNMENT_CENTER
            spinnerSpeeds.onItemSelectedListener = ModeSelectListener(adapter, activity, speedOptions, this)
            // The second argument is false, so the spinner jumps to the first speed without
            // animation.
            spinnerSpeeds.setSelection(0, false)

            // 模式切换标签
            val thirdTab = binding.thirdTab
            val firstTab = binding.firstTab
            val secondTab = binding.secondTab
            val thirdTabIcon = binding.thirdTabIcon
            val firstTabIcon = binding.firstTabIcon
            val secondTabIcon = binding.secondTabIcon
            val thirdTabText = binding.thirdTabText
            val firstTabText = binding.firstTabText
            val secondTabText = binding.secondTabText
            thirdTab.setOnClickListener(
                ProxyModeClickListener(
                    this, thirdTab, thirdTabIcon, thirdTabText, activity,
                    firstTab, firstTabIcon, firstTabText, secondTab, secondTabIcon, secondTabText, 0
                )
            )
            firstTab.setOnClickListener(
                ProxyModeClickListener(
                    this, firstTab, firstTabIcon, firstTabText, activity,
                    thirdTab, thirdTabIcon, thirdTabText, secondTab, secondTabIcon, secondTabText, 1
                )
            )
            secondTab.setOnClickListener(
                ProxyModeClickListener(
                    this, secondTab, secondTabIcon, secondTabText, activity,
                    thirdTab, thirdTabIcon, thirdTabText, firstTab, firstTabIcon, firstTabText, 2
                )
            )
            // Runs after all three mode listeners are set, so the third tab's listener sets the
            // starting tab state.
            thirdTab.performClick()
            secondTab.setOnTouchListener(BindingTouchListener(this, binding, 0))
            firstTab.setOnTouchListener(BindingTouchListener(this, binding, 1))
            thirdTab.setOnTouchListener(BindingTouchListener(this, binding, 2))

            //初始化活跃节点
            currentNameView = binding.currentName
            dropdownLayout = binding.nodeListPanel
            nodeListView = binding.nodeList

            val cc = activity.getSharedPres(prefsName)

            // 加载订阅数据
            val json = cc?.getString(optionsKey, "[]")
            subscriptionOptions = Gson().fromJson<ArrayList<OptionsVo>>(json, OptionsListTypeToken().type) ?: ArrayList()
            val flags = loadFlags(cc)
            loadSavedSubscriptions(cc, flags)

            // 显示选中节点的信息
            val json11 = activity.getXbData("selectJson")
            if (!json11.isNullOrEmpty()) {
                // The saved lookup map replaces the one just filled by loadSavedSubscriptions. The
                // shown node info then comes from the saved entry, not the freshly parsed one.
                optionsByLabel = Gson().fromJson<HashMap<String, OptionsVo>>(json11, OptionsMapTypeToken().type)
            }
            var targetIndex = -1
            var k = 0
            val collectOptions = collectOptions()
            // Header rows count as options too, so a saved group title also passes this check.
            for (vo in collectOptions) {
                vo.selected = selectedName == vo.label
                if (vo.selected) {
                    targetIndex = k
                }
                k += 1
            }
            // A saved name that no longer matches any option falls back to the default.
            if (targetIndex == -1) {
                selectedName = defaultSelectName
            }
            currentNameView?.text = selectedName
            // Gets null when the name is not in the map, which shows the grey placeholder.
            showSelectedNode(optionsByLabel[selectedName])

            nodeListView?.onItemClickListener = SelectItemClickListener(this, binding, activity)

            binding.selectNodeLayout.setOnClickListener(PanelClickListener(this, 0))
            currentNameView?.setOnClickListener(PanelClickListener(this, 1))
            binding.listTitleIcon.setOnClickListener(PanelClickListener(this, 2))
            binding.listTitleLayout.setOnClickListener(PanelClickListener(this, 3))
            binding.titleIcon.setOnClickListener(PanelClickListener(this, 4))

            // 初始化卡片触摸功能
            val card2 = binding.firstCard
            val cardButton2 = binding.firstCardButton
            val card3 = binding.secondCard
            val cardButton3 = binding.secondCardButton
            val card4 = binding.cardContainer
            binding.primaryActionLayout.setOnTouchListener(LayoutTouchListener(this, card2, 0))
            binding.secondaryActionLayout.setOnTouchListener(LayoutTouchListener(this, card2, 1))

            binding.primaryActionLayout.setOnClickListener(ActionClickListener(activity, this, cc, 0))
            binding.secondaryActionLayout.setOnClickListener(ActionClickListener(activity, this, cc, 1))

            card2.setOnTouchListener(LayoutTouchListener(this, card2, 2))
            card3.setOnTouchListener(LayoutTouchListener(this, card3, 3))
            card4.setOnTouchListener(PanelTouchListener(this, card2, card3))

            // 卡片按钮点击
            cardButton2.setOnClickListener(ToggleSaveClickListener(card2, card3, this, card4, cardButton2, activity, cardButton3, 0))
            cardButton3.setOnClickListener(ToggleSaveClickListener(card3, card2, this, card4, cardButton3, activity, cardButton2, 1))
        }
        return newBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting these flags lets onHiddenChanged load data again once a new view exists. The
        // null binding makes late async work return early.
        isDataLoaded = false
        isFragmentVisible = false
        isViewPrepared = false
        binding = null
        statusClient.disconnect()
        clashModeClient.disconnect()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        isFragmentVisible = !hidden
        // 切换tab显示时重新获取数据
        if (!isDataLoaded && !hidden && isViewPrepared) {
            loadHomeData()
            isDataLoaded = true      //只有真正执行数据加载逻辑后才会变成 true
        }
        // Traffic is refreshed each time the fragment is shown, even when data is already loaded.
        if (activity as MainActivity? != null && binding != null && !hidden) {
            refreshMode = 1
            updateTrafficUsage()
        }
    }

}
