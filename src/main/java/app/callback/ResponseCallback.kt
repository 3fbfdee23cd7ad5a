/*
 * Serves as an OkHttp callback for two request flows and, in its other modes, as a per-id
 * reference counter and a serial task queue. The constructor chosen fixes mode and decides what
 * the untyped target, counts and extra fields hold, and every method casts them back to those
 * types. In mode 3 a withdraw or transfer reply is parsed and followed either by a second post or
 * by a home refresh, then by a UI action on the button. In mode 4 an order reply leads to a toast,
 * an OrderAction or the pay data being shown. Mode 1 runs queued runnables one at a time by
 * keeping active set while a task is dispatched, and mode 2 guards per-id counts with a
 * ReentrantLock.
 */
package app.callback

import android.widget.Button
import android.widget.ImageView
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.PayResVo
import com.xb.xboardnext.vo.ResultVo
import app.home.DetailResponseCallback
import app.home.HomeRefreshTask
import app.home.InviteFragment
import app.order.OrderAction
import order.OrderFragment
import app.ui.UiAction
import app.exec.SerialRunnable
import app.queue.QueuedTask
import app.KeyValue
import app.MapBuilder
import text.StringUtils
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import java.io.IOException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock

// Mode 3 handles the invite withdraw response, mode 4 the order purchase response;
// the other modes use the counters and the serial queue.
class ResponseCallback : okhttp3.Callback {
    /**
     * Fixed by the constructor; every method branches or casts on it.
     */
    val mode: Int
    /**
     * A monitor object or a ReentrantLock in modes 1 and 2, and the fragment in modes 3 and 4.
     */
    val target: Any
    /**
     * Holds the deque, the count array, the request parameter map or the ImageView, depending on
     * mode; extra holds an AtomicReference, a BooleanArray, the Button or a String in the same
     * way.
     */
    var counts: Any?
    var extra: Any?
    var active = false

    // flag only distinguishes this overload from the size constructor
    constructor(mode: Int, flag: Byte) {
        this.mode = mode
        // Mode 1 gets the deque that execute and runNext use; any other mode gets two lists and
        // starts active.
        when (mode) {
            1 -> {
                target = Any()
                counts = ArrayDeque<Any?>()
                extra = AtomicReference<Any?>()
            }
            else -> {
                target = Any()
                counts = ArrayList<Any?>()
                extra = ArrayList<Any?>()
                active = true
            }
        }
    }

    /**
     * Each id later passed to acquire or release must lie in 0 until size, otherwise the array
     * index throws.
     */
    constructor(size: Int) {
        this.mode = 2
        this.target = ReentrantLock()
        this.counts = LongArray(size)
        this.extra = BooleanArray(size)
    }

    constructor(active: Boolean, target: InviteFragment, counts: LinkedHashMap<String, Any?>, extra: Button) {
        this.mode = 3
        this.active = active
        this.target = target
        this.counts = counts
        this.extra = extra
    }

    constructor(target: OrderFragment, active: Boolean, counts: ImageView, extra: String?) {
        this.mode = 4
        this.target = target
        this.active = active
        this.counts = counts
        this.extra = extra
    }

    override fun onFailure(call: okhttp3.Call, e: IOException) {
        // Mode 3 only logs the error; the other modes show a network error toast on the order
        // screen.
        when (mode) {
            3 -> {
                e.printStackTrace()
            }
            else -> {
                e.printStackTrace()
                val t = target as OrderFragment
                // requireActivity throws if the fragment is detached, so the toast is only
                // attempted while the fragment is attached.
                t.requireActivity()
                val m = t.activity as MainActivity?
                m?.showToaskError(t.getString(R.string.order_net_error))
            }
        }
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {

        when (mode) {
            3 -> {
                val param = counts as LinkedHashMap<String, Any?>
                val isTopup = active
                val fragment = target as InviteFragment
                // string() reads the whole body and can be consumed only once, so the text is kept
                // for both logging and parsing.
                val body = response.body.string()
                System.err.println("===onResponse\n$body")
                try {
                    val gson = JsonHelper.gson
                    val resultVo = gson.fromJson(body, ResultVo::class.java)

                    // For a transfer, only data == false counts as failure, with a fixed text used
                    // when the message is empty; for a withdraw, any non-empty message without the
                    // marker literal counts as failure.
                    if (isTopup) {
                        if (resultVo.data == false) {
                            val mainActivity = fragment.activity as MainActivity?
                            if (mainActivity != null) mainActivity.showToaskWarning(if (resultVo.message?.isNotEmpty() == true) resultVo.message else "佣金转入失败")
                            return
                        }
                    } else {
                        if (!resultVo.message.isNullOrEmpty() && !StringUtils.contains(
                                resultVo.message, "成功"
                            )
                        ) {
                            val mainActivity = fragment.activity as MainActivity?
                            mainActivity?.showToaskError("${resultVo.message}，请重新确认")
                            return
                        }
                    }
                    // A withdraw that passed the check triggers a follow-up post, and its reply
                    // goes to DetailResponseCallback in its mode 0.
                    if (!isTopup) {
                        val mainActivity = fragment.activity as MainActivity?
                        val email: String? = if (mainActivity == null || mainActivity.loginVo == null) null else mainActivity.loginVo?.email

                        val params = MapBuilder.mapOf(
                            KeyValue("email", email),
                            KeyValue("payLimit", fragment.withdrawLimit),
                            KeyValue("method", param["withdraw_method"]),
                            KeyValue("account", param["withdraw_account"])
                        )

                        try {
                            // The orderSave entry is a format pattern filled with the activity's
                            // url; if the activity is gone, the !! throws and the catch below only
                            // logs it.
                            val url = String.format(
                                fragment.apiUrls["orderSave"].toString(), if (fragment
                                        .activity == null
                                ) null else (fragment.activity as MainActivity?)!!
                                    .url
                            )
                            ApiClient.post(url, gson.toJson(params), DetailResponseCallback(fragment, 0))
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        try {
                            val mainActivity = fragment.activity as MainActivity?
                            if (mainActivity != null) mainActivity.runOnUiThread(HomeRefreshTask(fragment, 0))
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Runs after either branch, because errors in the follow-up steps are caught
                    // locally and do not skip it.
                    val mainActivity = fragment.activity as MainActivity?
                    if (mainActivity != null) mainActivity.runOnUiThread(UiAction(14, extra as Button, fragment))
                } catch (e: java.lang.Exception) {
                    // Reached when parsing or a cast fails; the early returns above skip it.
                    val mainActivity = fragment.activity as MainActivity?
                    mainActivity?.showToaskError(fragment.getString(R.string.invite_submit_failed))
                }
            }
            else -> {
                val rc = counts as ImageView
                val body = response.body.string()
                System.err.println("===onResponse\n$body")
                val f = target as OrderFragment
                f.requireActivity()
                try {
                    val resultVo =
                        JsonHelper.gson.fromJson(body, ResultVo::class.java)

                    // A Boolean data field is read as a plain yes/no result, and anything else is
                    // handled as a payment object.
                    if (resultVo.data is Boolean) {
                        if (resultVo.data == false) {
                            val mainActivity = f.activity as MainActivity?
                            mainActivity?.showToaskError("下单异常")
                        } else {
                            val mainActivity = f.activity as MainActivity?
                            mainActivity?.showToaskSuccess("购买成功")
                            val mainActivity2 = f.activity as MainActivity?
                            mainActivity2?.runOnUiThread(OrderAction(f, rc, 0))
                        }
                    } else {
                        // When active, a reply whose JSON text lacks "type" runs OrderAction in
                        // mode 1, and a reply that contains it is left alone.
                        if (active) {
                            val text = JsonHelper.gson.toJson(resultVo)

                            if (!StringUtils.contains(
                                    text,
                                    "type"
                                )
                            ) {
                                val mainActivity2 = f.activity as MainActivity?
                                mainActivity2?.runOnUiThread(OrderAction(f, rc, 1))
                            }
                        } else {
                            val t = JsonHelper.gson.toJson(resultVo)

                            // The "type" check is a substring test over the whole serialized
                            // ResultVo, so it also matches that word inside any other field or
                            // value.
                            if (StringUtils.contains(
                                    t,
                                    "type"
                                )
                            ) {
                                // Clears the old pay data before the new data is shown; the JSON
                                // round trip maps ResultVo's fields onto PayResVo.
                                f.order?.payData = null
                                val payResVo =
                                    JsonHelper.gson.fromJson(
                                        JsonHelper.gson.toJson(resultVo),
                                        PayResVo::class.java
                                    ) as PayResVo
                                val mainActivity = f.activity as MainActivity?
                                if (mainActivity != null) mainActivity.runOnUiThread { f.showPayData(payResVo) }
                            } else {
                                val mainActivity = f.activity as MainActivity?
                                mainActivity?.showToaskError(resultVo.message)
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // Any parse or cast failure ends here with a fixed error toast.
                    e.printStackTrace()
                    val mainActivity = f.activity as MainActivity?
                    mainActivity?.showToaskError("订单保存成功，但订单详情查询失败，请前往【订单】进行操作")
                }
            }
        }
    }

    fun isActive(): Boolean {
        // Reads the flag under the target monitor, matching the writes made in execute and
        // runNext.
        synchronized(target) { return active }
    }

    /**
     * Returns true if at least one id went from 0 to 1; for example, counts [0,2] with ids [0,1]
     * become [1,3] and the call returns true. An id repeated in the array is counted once per
     * occurrence.
     */
    fun acquire(tableIds: IntArray): Boolean {
        val lo = target as ReentrantLock
        lo.lock()
        return try {
            var updated = false
            for (id in tableIds) {
                val oldCount = (counts as LongArray)[id]
                (counts as LongArray)[id] = oldCount + 1
                if (oldCount == 0L) {
                    updated = true
                    active = true
                }
            }
            updated
        } finally {
            lo.unlock()
        }
    }

    /**
     * Returns true if at least one id dropped from 1 to 0; for example, counts [1,3] with ids
     * [0,1] become [0,2] and the call returns true. Counts are not clamped, so releasing an id
     * already at 0 leaves -1.
     */
    fun release(tableIds: IntArray): Boolean {
        val lo = target as ReentrantLock
        lo.lock()
        return try {
            var updated = false
            for (id in tableIds) {
                val oldCount = (counts as LongArray)[id]
                (counts as LongArray)[id] = oldCount - 1
                if (oldCount == 1L) {
                    updated = true
                    active = true
                }
            }
            updated
        } finally {
            lo.unlock()
        }
    }

    /**
     * Only one task is dispatched at a time, and while active is set new tasks wait in the deque;
     * for example, a second call made during the first task's run is queued and started later by
     * runNext.
     */
    fun execute(runnable: Runnable, executor: Executor) {
        synchronized(target) {
            if (active) {
                (counts as ArrayDeque<Any?>).add(QueuedTask(runnable, executor))
                return
            } else {
                active = true
            }
        }
        // Dispatch happens outside the monitor, so a slow or inline executor does not hold it.
        dispatch(runnable, executor)
    }

    /**
     * Clearing active when the queue is empty lets the next execute dispatch directly instead of
     * queueing.
     */
    fun runNext() {
        val s: QueuedTask
        synchronized(target) {
            val queue = counts as ArrayDeque<QueuedTask>
            if (queue.isEmpty()) {
                active = false
                return
            }
            s = queue.remove()
        }
        // Runs outside the monitor, as in execute.
        dispatch(s.runnable, s.executor)
    }

    fun dispatch(runnable: Runnable, executor: Executor) {
        try {
            // The runnable is wrapped in SerialRunnable in its mode 4, together with this
            // instance.
            executor.execute(SerialRunnable(4, this, runnable))
        } catch (_: RejectedExecutionException) {
            // A rejected task is dropped and the next one is started; without this, active would
            // stay set and every later task would only be queued.
            runNext()
        }
    }
}
