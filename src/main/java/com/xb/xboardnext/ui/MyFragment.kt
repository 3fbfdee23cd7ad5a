/*
 * Shows the signed-in account, a menu of account screens with unread badges, and the update
 * dialog. Two requests fill the data: firstRequest for user info and secondRequest for extra
 * figures, both answered by ResponseCallback. A polling timer runs while the view exists. The
 * stored "info" and "account_extra" data feed refreshView and the badges, and refreshView reads
 * them again on each redraw.
 */
package com.xb.xboardnext.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.callbacks.ItemClickListener
import app.callbacks.MyFragmentLoadCoroutine
import app.callbacks.MyFragmentRefreshCoroutine
import app.callbacks.MyFragmentUpdateCoroutine
import app.callbacks.PollingCountDownTimer
import app.callbacks.ResponseCallback
import app.callbacks.VersionDialogTask
import app.callbacks.clearAdapterCoroutine
import app.home.InviteFragment
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.MsgVo
import com.xb.xboardnext.vo.MyListVo
import com.xb.xboardnext.vo.VersionVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import coupons.CouponListFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notice.NoticeFragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import orders.OrderListFragment
import java.io.IOException
import java.util.Date
import kotlin.jvm.internal.Ref

/** The account tab: who is signed in, the menu of account screens, polled for fresh figures. */
class MyFragment : Fragment(R.layout.fragment_my) {
    companion object {
        const val NOTICES = "my_msg"
    }

    /**
     * The target fragments are created once, with this fragment, and reused on every open. The
     * Boolean is passed to MyListVo as given.
     */
    val options: List<MyListVo> = listOf(
        MyListVo("my_invite", InviteFragment(), true),
        MyListVo("my_order", OrderListFragment(), true),
        MyListVo(NOTICES, NoticeFragment(), true),
        MyListVo("my_coupon", CouponListFragment(), true),
        MyListVo("my_kefu", MyKefu(), true),
        MyListVo("open_mine", MineFragment(), false),
    )
    /**
     * Labels are looked up by option name. A name missing here shows an empty title.
     */
    private val labels = mapOf("my_invite" to "邀请返利", "my_order" to "我的订单", NOTICES to "公告通知",
        "my_coupon" to "优惠券", "my_kefu" to "在线客服", "open_mine" to "个人中心")
    /**
     * One adapter instance serves the list for the fragment's whole life.
     */
    val adapter = MenuAdapter()
    /**
     * Created disabled; nothing in this class enables it.
     */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        // The callback disables itself before re-dispatching. Otherwise it would receive its own
        // back press again and loop.
        override fun handleOnBackPressed() {
            if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack()
            else { isEnabled = false; requireActivity().onBackPressedDispatcher.onBackPressed() }
        }
    }
    /**
     * The timer starts in onViewCreated and is cancelled in onDestroyView, so it never outlives
     * the view. The numbers go to PollingCountDownTimer as given.
     */
    val countDownTimer2 = PollingCountDownTimer(this, 30_000, 1_000, 1)
    var init = false
    var refreshDataFlag = false
    /** The account's user info (ResponseCallback mode 1) and its extra figures (mode 0). */
    val firstRequest = "%s/api/us/client/v1/user/info"
    /**
     * Formatted with the base URL and the account email.
     */
    val secondRequest = "%s/api/usconf/client/conf/user/info/get?name=%s"
    private var header: TextView? = null
    private var loading: ProgressBar? = null

    inner class MenuAdapter : BaseAdapter() {
        var msg: MsgVo? = null
        override fun getCount() = options.size
        override fun getItem(position: Int) = options[position]
        override fun getItemId(position: Int) = position.toLong()
        /**
         * Badges are recomputed on every bind from the stored extra figures, so
         * notifyDataSetChanged is enough to update them.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_my_menu, parent, false)
            val name = options[position].name
            view.findViewById<TextView>(R.id.menu_title).text = labels[name]
            // unread notices, staff replies and coupons from the account's extra figures
            val count = when (name) { NOTICES -> "notice"; "my_kefu" -> "kefu"; "my_coupon" -> "coupon"; else -> null }
                ?.let { extra()[it] as Double? }?.toInt() ?: 0
            view.findViewById<TextView>(R.id.menu_badge).apply {
                text = count.toString()
                visibility = if (count > 0) View.VISIBLE else View.GONE
            }
            return view
        }
    }

    /**
     * The stored JSON is parsed again on every call, so the badges always reflect the latest
     * stored figures.
     */
    private fun extra(): Map<String, Any?> = JsonHelper.toMap((activity as MainActivity?)?.getXbData("account_extra"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with this fragment as owner removes the callback when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        header = view.findViewById(R.id.my_header)
        loading = view.findViewById(R.id.my_loading)
        val list = view.findViewById<ListView>(R.id.my_list)
        list.adapter = adapter
        // Without an activity, the list stays without a click listener and no timer or version
        // check starts.
        val main = activity as MainActivity? ?: return
        list.onItemClickListener = ItemClickListener(this, main, 0)
        // Stored data is shown at once, before the timer or any request refreshes it.
        refreshView()
        countDownTimer2.start()
        checkVersion()
    }

    /**
     * Cancelling here stops polling from touching a destroyed view.
     */
    override fun onDestroyView() {
        countDownTimer2.cancel()
        super.onDestroyView()
    }

    fun sendRequest(request: String) {
        val main = activity as MainActivity? ?: return
        // firstRequest has a single %s, so String.format ignores the email. The request's start
        // time goes to the callback. The mode is chosen by string equality: 1 for firstRequest, 0
        // otherwise.
        ApiClient.request(String.format(request, main.url, main.loginVo?.email),
            ResponseCallback(Date().time, this, if (request == firstRequest) 1 else 0))
    }

    /** Shows loading, then asks for the account's figures and the client config. */
    fun loadRefresh(flag: Boolean) {
        // A false flag does nothing.
        if (!flag) return
        // The three steps run in order inside one IO coroutine. The fragment's lifecycleScope
        // cancels them when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            MyFragmentUpdateCoroutine(this@MyFragment, null).invoke(this, null)
            MyFragmentRefreshCoroutine(this@MyFragment, null).invoke(this, null)
            MyFragmentLoadCoroutine(this@MyFragment, null).invoke(this, null)
        }
    }

    /**
     * loadData asks only for user info; refresh runs the full three-step load.
     */
    fun loadData() = sendRequest(firstRequest)

    fun refresh() = loadRefresh(true)

    suspend fun clearAdapter() = clearAdapterCoroutine(this)

    /**
     * Detached fragments skip the redraw.
     */
    fun refreshView() {
        val main = activity as MainActivity? ?: return
        val info = JsonHelper.toMap(main.getXbData("info"))
        // A missing balance shows as 0.0, formatted by MoneyUtils.
        header?.text = if (!main.isLogin) "未登录" else String.format("%s\n余额：￥%s元", main.loginVo?.email,
            util.MoneyUtils.formatAmount((info["balance"] as Double?) ?: 0.0))
        adapter.notifyDataSetChanged()
    }

    fun showLoading() = setLoading(true)

    /**
     * A view that does not exist yet or has been destroyed makes this a no-op, because loading is
     * then null.
     */
    fun setLoading(show: Boolean) {
        loading?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The update dialog when the panel names a newer version than this build's. */
    private fun checkVersion() {
        // Once the dialog has been shown in this activity, the check is never repeated.
        val main = activity as MainActivity? ?: return
        if (main.updateDialogShown) return
        ApiClient.request("${main.url}/api/openapi/usconf/client/version/get", object : Callback {
            override fun onFailure(call: Call, e: IOException) = e.printStackTrace()
            override fun onResponse(call: Call, response: Response) {
                // A response without "data" ends the check and shows no dialog.
                val data = JsonHelper.toMap(response.body.string())["data"] ?: return
                val vo = Ref.ObjectRef<VersionVo?>().apply { element = JsonHelper.parse(VersionVo::class.java, JsonHelper.toJson(data)) }
                // A missing versionName compares as "0".
                val current = main.packageManager.getPackageInfo(main.packageName, 0).versionName ?: "0"
                val newer = Ref.BooleanRef().apply { element = newer(vo.element?.version ?: "0", current) }
                // The comparison result and the parsed version are handed to VersionDialogTask on
                // the UI thread.
                main.runOnUiThread(VersionDialogTask(newer, false, this@MyFragment, vo))
            }
        })
    }

    /**
     * Compares dot-separated versions part by part as numbers. Non-numeric parts count as 0.
     */
    private fun newer(a: String, b: String): Boolean {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        // Missing parts count as 0, so "1.10" beats "1.9", while "1.2" equals "1.2.0".
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        // Equal versions are not newer, so no dialog appears.
        return false
    }
}
