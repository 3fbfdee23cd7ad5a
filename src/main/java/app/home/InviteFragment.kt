/*
 * Shows the invite screen: invite codes, summary figures, commission detail rows and order rows,
 * plus dialogs to rename or delete a code, confirm an order, and submit a transfer or withdrawal.
 * onCreateView builds the binding by hand, copies its views into lateinit fields, wires the click
 * handlers, starts the background loaders, and then fills every list from strings
 * MainActivity.getXbData returns under keys that start with my_inv_. refreshInvite, loadDetails
 * and loadOrders each parse one such string and rebuild one container. Requests go through
 * ApiClient with URLs from apiUrls and callback objects that receive this fragment.
 */
package app.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import com.xb.xboardnext.vo.Details
import com.xb.xboardnext.vo.InviteVo
import com.xb.xboardnext.vo.MyInviteVo
import com.xb.xboardnext.vo.OrderInfo
import databinding.InviteBinding
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import androidx.viewbinding.ViewBindings
import util.MoneyUtils

@Suppress("unused")
public final class InviteFragment : Fragment(R.layout.fragment_invite) {

    /**
     * Null before onCreateView and again after onDestroyView; the load methods return early while
     * it is null.
     */
    var binding: InviteBinding? = null
    /**
     * Replaced by refreshInvite whenever the parsed response carries a codes list.
     */
    var codes: List<InviteVo>? = null
    /**
     * Read by index 0 to 4 in bindStats and index 4 in showTransferDialog, so it needs at least
     * five entries; it is set only by refreshInvite, which is why showTransferDialog checks
     * isInitialized first.
     */
    lateinit var stat: List<Int>
    /**
     * Prepended to every getXbData key read here, for example my_inv_invite, my_inv_detail and
     * my_inv_order.
     */
    val prefix: String = "my_inv_"
    /**
     * These view fields are assigned only in onCreateView, and only when the host activity is a
     * MainActivity; the add methods and loaders touch them inside try blocks, so an early access
     * is printed rather than thrown.
     */
    lateinit var itemInviteCode: LinearLayout
    lateinit var itemInviteM1: LinearLayout
    lateinit var itemInviteM2: LinearLayout
    lateinit var shareInvite2: TextView
    lateinit var shareInvite1: TextView
    lateinit var createInvite: TextView
    lateinit var transferBtn : TextView
    lateinit var withdrawBtn: TextView
    /**
     * Alias for shareInvite1; both share buttons run copyInviteUrl.
     */
    val shareInvite: TextView get() = shareInvite1
    /**
     * The first %s of every URL is filled with MainActivity.url; "detail" also takes page and
     * size, "order" an email, "finish" an order number.
     */
    val apiUrls = mapOf(
        "invite" to "%s/api/us/client/v1/user/invite/fetch",
        "detail" to "%s/api/us/client/v1/user/invite/details?current=%s&page_size=%s",
        "ticket" to "%s/api/us/client/v1/user/ticket/fetch",
        "save" to "%s/api/us/client/v1/user/invite/save",
        "trafficLog" to "%s/api/us/client/v1/user/stat/getTrafficLog",
        "transfer" to "%s/api/us/client/v1/user/transfer",
        "withdraw" to "%s/api/us/client/v1/user/ticket/withdraw",
        "order" to "%s/api/usconf/client/conf/user/order/info/query?email=%s",
        "finish" to "%s/api/usconf/client/conf/user/order/info/finish?orderNo=%s",
        "orderSave" to "%s/api/usconf/client/conf/user/order/info/save",
        "config" to "%s/api/us/client/v1/custom/config?key=invite"
    )
    /**
     * Defaults used until refreshInvite reads the invite config; showTransferDialog takes entry 0
     * as the initial choice, so the list must not be empty.
     */
    var withdrawMethods: List<String> = listOf("支付宝", "USDT", "Paypal")
    /**
     * Overwritten by refreshInvite from commission_withdraw_limit when the config carries it.
     */
    var withdrawLimit: Int = 100

    /**
     * Left empty; all view setup happens in onCreateView.
     */
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    /**
     * Inflates one detail row into itemInviteM1, passing false so the row is not attached until
     * addView; created_at is in seconds and is scaled to milliseconds, so 1700000000 becomes
     * 1700000000000. A failure only prints its stack trace and skips the row.
     */
    @SuppressLint("InflateParams")
    fun addDetailItem(vo: Details) {
        try {
            val view = LayoutInflater.from(context).inflate(R.layout.item_details, itemInviteM1, false)
            view.findViewById<TextView>(R.id.order_price).text = MoneyUtils.formatCents(vo.get_amount)
            view.findViewById<TextView>(R.id.order_num).text = vo.trade_no
            view.findViewById<TextView>(R.id.order_date).text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(vo.created_at * 1000))
            itemInviteM1.addView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("InflateParams")
    fun addOrderItem(vo: OrderInfo) {
        try {
            // A status missing from this map yields null, which the TextView shows as empty text.
            val statusMap = mapOf("PAY_WAIT" to "待确认", "PAY_DOING" to "审核中", "PAY_DONE" to "已完成", "PAY_CANCEL" to "已取消")
            val view = LayoutInflater.from(context).inflate(R.layout.item_order, itemInviteM2, false)
            view.findViewById<TextView>(R.id.order_no).text = vo.orderNo
            view.findViewById<TextView>(R.id.order_status).text = statusMap[vo.status]
            val btnDone = view.findViewById<TextView>(R.id.btn_done)
            // Hidden first, then shown only for PAY_WAIT rows, so only those rows can open
            // finishOrder.
            btnDone.visibility = View.GONE
            if ("PAY_WAIT" == vo.status) {
                btnDone.visibility = View.VISIBLE
                btnDone.setOnClickListener { finishOrder(vo) }
            }
            view.findViewById<TextView>(R.id.pay_limit).text = vo.payLimit
            view.findViewById<TextView>(R.id.pay_num).text = vo.payNum
            view.findViewById<TextView>(R.id.method).text = vo.method
            view.findViewById<TextView>(R.id.account).text = vo.account
            // Unlike created_at in the other rows, ctime is used as milliseconds without scaling.
            view.findViewById<TextView>(R.id.otime).text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(vo.ctime))
            // When etime is null the end-time view keeps whatever text the layout gives it.
            if(vo.etime != null) view.findViewById<TextView>(R.id.etime).text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(vo.etime!!))
            itemInviteM2.addView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The copy_code button on each row opens showSaveDialog for that code rather than acting on
     * its own.
     */
    @SuppressLint("InflateParams")
    fun addCodeItem(vo: InviteVo) {
        try {
            val view = LayoutInflater.from(context).inflate(R.layout.item_inv_code, itemInviteCode, false)
            view.findViewById<TextView>(R.id.order_num).text = vo.code
            view.findViewById<TextView>(R.id.order_date).text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(vo.created_at * 1000))
            view.findViewById<TextView>(R.id.copy_code).setOnClickListener { showSaveDialog(vo) }
            itemInviteCode.addView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The two try blocks are independent, so a short stat list stops the remaining stat labels
     * without stopping the balance. The balance comes from the activity's info entry parsed by
     * Gson into a map, where JSON numbers arrive as Double, hence the cast.
     */
    fun bindStats(binding: InviteBinding) {
        try {
            binding.registeredCount.text = "已注册用户数：${stat[0]}人"
            binding.totalCommission.text = "累计获得佣金：${MoneyUtils.formatCents(stat[1])}元"
            binding.pendingCommission.text = "确认中的佣金：${MoneyUtils.formatCents(stat[2])}元"
            binding.commissionRate.text = "${stat[3]}%"
            binding.commission.text = "佣金：￥${MoneyUtils.formatCents(stat[4])}元"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val response = (activity as MainActivity?)?.getXbData("info")
            val userInfo = Gson().fromJson<Map<String, Any>>(response, object : TypeToken<Map<String, Any>>() {}.type)
            if(userInfo["balance"] != null) binding.balance.text = "余额：￥${MoneyUtils.formatAmount(userInfo["balance"] as Double)}元"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Config and invite data are parsed in separate try blocks, so a bad config leaves the default
     * withdraw settings and still lets codes and stats load.
     */
    fun refreshInvite() {
        val mainActivity = activity as MainActivity? ?: return
        val binding = binding ?: return
        try {
            val xbData = mainActivity.getXbData("${prefix}config")
            // Substring checks on the raw string decide whether to parse at all and which optional
            // keys to look for.
            if (xbData != null && !xbData.isBlank() && xbData.contains("invite")) {
                val invAll = JsonHelper.toMap(xbData)
                if(xbData.contains("commission_withdraw_limit")) {
                    // The nested invite object is serialised back to JSON and parsed again; a
                    // value such as 100.0 becomes 100 through toInt.
                    withdrawLimit = (JsonHelper.toMap(JsonHelper.gson.toJson(invAll["invite"]))["commission_withdraw_limit"] as Double).toInt()
                }
                if(xbData.contains("commission_withdraw_method")) {
                    // Replaces withdrawMethods with the strings read under
                    // commission_withdraw_method from the nested invite value.
                    withdrawMethods = JsonHelper.toList(String::class.java, JsonHelper.toMap(invAll["invite"].toString())["commission_withdraw_method"].toString())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // The raw my_inv_invite string is first passed through MoneyUtils.unwrap with the key
            // status before Gson maps it to MyInviteVo.
            val response = MoneyUtils.unwrap(mainActivity.getXbData("${prefix}invite").toString(), "status")
            val resVo = JsonHelper.gson.fromJson(response, MyInviteVo::class.java)
            if (resVo != null) {
                if (resVo.codes != null){
                    // Old code rows are removed only when a codes list arrived; stat is assigned
                    // and rebound either way.
                    itemInviteCode.removeAllViewsInLayout()
                    codes = resVo.codes
                    for (vo in resVo.codes){
                        addCodeItem(vo)
                    }
                }
                stat = resVo.stat
                bindStats(binding)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the my_inv_detail entry as a list of Details and rebuilds itemInviteM1 from it.
     */
    fun loadDetails() {
        val mainActivity = activity as MainActivity? ?: return
        binding ?: return
        try {
            val resList = JsonHelper.toList(Details::class.java, mainActivity.getXbData("${prefix}detail"))
            // An empty result keeps the rows already shown.
            if (resList != null && !resList.isEmpty()){
                itemInviteM1.removeAllViewsInLayout()
                for (vo in resList){
                    addDetailItem(vo!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern for orders: parses my_inv_order and rebuilds itemInviteM2, and an empty or null
     * list keeps the rows already shown.
     */
    fun loadOrders() {
        val mainActivity = activity as MainActivity? ?: return
        binding ?: return
        try {
            val resList = JsonHelper.toList(OrderInfo::class.java, mainActivity.getXbData("${prefix}order"))
            if (resList != null && !resList.isEmpty()){
                itemInviteM2.removeAllViewsInLayout()
                for (vo in resList){
                    addOrderItem(vo!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts one fetch of the invite URL with ConfigResponseCallback and three HomeRefreshTask
     * runs, each in its own coroutine on the fragment's lifecycleScope, so they are cancelled when
     * the fragment is destroyed.
     */
    fun launchLoaders() {
        lifecycleScope.launch { ApiClient.get(String.format(apiUrls["invite"].toString(), (activity as MainActivity?)?.url), ConfigResponseCallback(this@InviteFragment, 1)) }
        lifecycleScope.launch { HomeRefreshTask(this@InviteFragment, 7).run() }
        lifecycleScope.launch { HomeRefreshTask(this@InviteFragment, 8).run() }
        lifecycleScope.launch { HomeRefreshTask(this@InviteFragment, 9).run() }
    }

    @SuppressLint("InflateParams")
    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_invite, container, false)
        // Required children are looked up in order; the first missing one is reported by its id
        var missingId = R.id.balance
        val newBinding = run bind@{
            val balance = ViewBindings.findChildViewById<TextView>(view, R.id.balance) ?: return@bind null
            missingId = R.id.create_invite
            val createInvite = ViewBindings.findChildViewById<TextView>(view, R.id.create_invite) ?: return@bind null
            missingId = R.id.item_invite_code
            val itemInviteCode = ViewBindings.findChildViewById<LinearLayout>(view, R.id.item_invite_code) ?: return@bind null
            missingId = R.id.item_invite_m1
            val itemInviteM1 = ViewBindings.findChildViewById<LinearLayout>(view, R.id.item_invite_m1) ?: return@bind null
            missingId = R.id.item_invite_m2
            val itemInviteM2 = ViewBindings.findChildViewById<LinearLayout>(view, R.id.item_invite_m2) ?: return@bind null
            missingId = R.id.menu_icon
            val menuIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.menu_icon) ?: return@bind null
            missingId = R.id.share_invite2
            val shareInvite2 = ViewBindings.findChildViewById<TextView>(view, R.id.share_invite2) ?: return@bind null
            missingId = R.id.share_invite1
            val shareInvite1 = ViewBindings.findChildViewById<TextView>(view, R.id.share_invite1) ?: return@bind null
            missingId = R.id.registered_count
            val registeredCount = ViewBindings.findChildViewById<TextView>(view, R.id.registered_count) ?: return@bind null
            missingId = R.id.total_commission
            val totalCommission = ViewBindings.findChildViewById<TextView>(view, R.id.total_commission) ?: return@bind null
            missingId = R.id.pending_commission
            val pendingCommission = ViewBindings.findChildViewById<TextView>(view, R.id.pending_commission) ?: return@bind null
            missingId = R.id.commission_rate
            val commissionRate = ViewBindings.findChildViewById<TextView>(view, R.id.commission_rate) ?: return@bind null
            missingId = R.id.commission
            val commission = ViewBindings.findChildViewById<TextView>(view, R.id.commission) ?: return@bind null
            missingId = R.id.transfer_btn
            val transferBtn = ViewBindings.findChildViewById<TextView>(view, R.id.transfer_btn) ?: return@bind null
            missingId = R.id.invite_title
            // invite_title must exist for binding to succeed, but it is not passed to
            // InviteBinding.
            ViewBindings.findChildViewById<TextView>(view, R.id.invite_title) ?: return@bind null
            missingId = R.id.withdraw_btn
            val withdrawBtn = ViewBindings.findChildViewById<TextView>(view, R.id.withdraw_btn) ?: return@bind null
            // The root view must be a CoordinatorLayout, otherwise this cast throws.
            InviteBinding(view as CoordinatorLayout, balance, createInvite, itemInviteCode, itemInviteM1, itemInviteM2,
                menuIcon, shareInvite2, shareInvite1, registeredCount, totalCommission, pendingCommission,
                commissionRate, commission, transferBtn, withdrawBtn)
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        // Assigned before any loader runs, since refreshInvite, loadDetails and loadOrders return
        // early while binding is null.
        binding = newBinding
        val mainActivity = activity as MainActivity?
        if (mainActivity != null) {
            val currentBinding = binding
            if (currentBinding != null) {
                mainActivity.bindMenuIcon(currentBinding.menuIcon)
                itemInviteCode = currentBinding.itemInviteCode
                itemInviteM1 = currentBinding.itemInviteM1
                itemInviteM2 = currentBinding.itemInviteM2
                transferBtn = currentBinding.transferBtn
                withdrawBtn = currentBinding.withdrawBtn
                createInvite = currentBinding.createInvite
                shareInvite2 = currentBinding.shareInvite2
                shareInvite1 = currentBinding.shareInvite1

                shareInvite2.setOnClickListener { copyInviteUrl() }
                shareInvite1.setOnClickListener { copyInviteUrl() }
                createInvite.setOnClickListener { saveInviteCode() }
                // Transfer and withdraw share one dialog, told apart only by the type string.
                transferBtn.setOnClickListener { showTransferDialog("transfer") }
                withdrawBtn.setOnClickListener { showTransferDialog("withdraw") }
                // Loaders start before the three synchronous reads, which parse whatever getXbData
                // already holds at that moment.
                launchLoaders()
                refreshInvite()
                loadDetails()
                loadOrders()
            }
        }

        return newBinding.root
    }

    /**
     * Runs only when the fragment becomes visible again; it refreshes codes, stats and config, not
     * the detail or order lists.
     */
    public override fun onHiddenChanged(hidden: Boolean) {
        if(!hidden) refreshInvite()
    }

    /**
     * Clearing binding makes any later refresh or load call return early once the view is gone.
     */
    public override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Sends the save URL with no query string; showSaveDialog uses the same endpoint with code
     * parameters for rename and delete.
     */
    fun saveInviteCode() {
        ApiClient.request(String.format(apiUrls["save"].toString(), (activity as MainActivity?)?.url), DetailResponseCallback(this, 0))
    }

    /**
     * Asks for confirmation before sending the finish request for this order number; the request
     * is sent only from ok_done, and cancel or an outside touch just closes the dialog.
     */
    private fun finishOrder(vo: OrderInfo) {
        val mainActivity = activity as MainActivity? ?: return
        val builder = AlertDialog.Builder(mainActivity)
        val view = LayoutInflater.from(mainActivity).inflate(R.layout.item_order_done, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        val window: Window? = dialog.window
        if (window != null) {
            // A transparent window background leaves only the inflated layout visible.
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        view.findViewById<Button>(R.id.ok_done).setOnClickListener {
            ApiClient.request(String.format(apiUrls["finish"].toString(), mainActivity.url, vo.orderNo), DetailResponseCallback(this, 0))
            dialog.dismiss()
        }
        view.findViewById<Button>(R.id.cancel_done)
            .setOnClickListener { dialog.dismiss() }
    }

    /**
     * Opens an editor prefilled with the code. Save sends code plus newcode, for example
     * code=abc&newcode=xyz appended after a question mark; delete sends only code. Both use the
     * save endpoint.
     */
    private fun showSaveDialog(vo: InviteVo) {
        val mainActivity = activity as MainActivity? ?: return
        val builder = AlertDialog.Builder(mainActivity)
        val view = LayoutInflater.from(mainActivity).inflate(R.layout.item_inv_code_update, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        val window: Window? = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        // 获取对话框中的控件, 根据业务逻辑进行相应的操作
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val payLimit = view.findViewById<EditText>(R.id.code_name)
        payLimit.setText(vo.code.toString())
        view.findViewById<Button>(R.id.save_code).setOnClickListener {
            // The non-short-circuit and evaluates both checks; isNotBlank alone already implies
            // isNotEmpty. Blank input only shows a toast.
            if(payLimit.text.isNotEmpty() and payLimit.text.isNotBlank()) ApiClient.request(String.format(apiUrls["save"].toString() + "?%s", mainActivity.url, "code=${vo.code}&newcode=${payLimit.text.toString()}"), DetailResponseCallback(this, 0))
            else Toast.makeText(mainActivity, "❌ 不能为空", Toast.LENGTH_SHORT).show()
            // The dialog closes whether or not a request was sent.
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.del_code).setOnClickListener {
            ApiClient.request(String.format(apiUrls["save"].toString() + "?%s", mainActivity.url, "code=${vo.code}"), DetailResponseCallback(this, 0))
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.cancel_save_code)
            .setOnClickListener { dialog.dismiss() }
    }

    /**
     * Delegates to InviteActionListener with a null view, the same path both share buttons use.
     */
    fun copyInviteUrl() {
        InviteActionListener(this, 0).onClick(null)
    }

    /**
     * For type transfer the dialog shows withdraw_div, hides transfer_div and sets the title from
     * stat[4]; for any other type it shows transfer_div with a spinner over withdrawMethods.
     * Submission is handled by TransferSubmitListener.
     */
    fun showTransferDialog(type: String) {
        val mainActivity = activity as MainActivity? ?: return
        val builder = AlertDialog.Builder(mainActivity)
        val xboardTransfer = type == "transfer"
        val view = LayoutInflater.from(mainActivity).inflate(R.layout.item_transfer, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        val window: Window? = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        // 获取对话框中的控件, 根据业务逻辑进行相应的操作
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener { }
        val dialogTitle = view.findViewById<TextView>(R.id.dia_title)
        val printAmount = view.findViewById<EditText>(R.id.transfer_price)
        val spinnerMethod = view.findViewById<Spinner>(R.id.method_spinner)
        val dataName = view.findViewById<EditText>(R.id.data_name)
        val divWithdraw = view.findViewById<LinearLayout>(R.id.withdraw_div)
        val divTransfer = view.findViewById<LinearLayout>(R.id.transfer_div)
        // Starts at the first method so the submit has a value even if the spinner listener never
        // fires.
        val xbWithdrawMethod = Ref.ObjectRef<Any?>().apply { element = withdrawMethods[0] }

        if(xboardTransfer) {
            divWithdraw.visibility = View.VISIBLE
            divTransfer.visibility = View.GONE
            // Integer division drops the remainder, so 12345 becomes 123; before stats load it
            // shows 0.
            dialogTitle.text = (if (::stat.isInitialized) stat[4]/100 else 0).toString()
        } else {
            divWithdraw.visibility = View.GONE
            divTransfer.visibility = View.VISIBLE
            val withdrawMethodsArr = withdrawMethods
            // 创建一个适配器
            val adapter = ArrayAdapter(mainActivity, android.R.layout.simple_spinner_item, withdrawMethodsArr)
            // 设置下拉列表框的样式
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // 将适配器添加到下拉列表框上
            spinnerMethod.adapter = adapter
            spinnerMethod.onItemSelectedListener = WithdrawMethodSelectListener(xbWithdrawMethod, this)
            // Passing false as the second argument selects the first entry without animation.
            spinnerMethod.setSelection(0, false)
        }

        view.findViewById<Button>(R.id.break_transfer).setOnClickListener { dialog.dismiss() }
        // Only the type is put here; TransferSubmitListener receives the map together with the
        // input fields and the method ref.
        val params = linkedMapOf<String, Any?>("type" to type)
        // The method is passed as a ref so the submit reads the spinner choice at click time,
        // not when the dialog opened.
        view.findViewById<Button>(R.id.submit_transfer).setOnClickListener(TransferSubmitListener(xboardTransfer, printAmount, mainActivity, params, dataName, xbWithdrawMethod, this, view))
    }

}
