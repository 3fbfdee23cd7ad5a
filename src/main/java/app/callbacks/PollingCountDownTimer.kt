/*
 * Drives three periodic jobs from one CountDownTimer, picked by kind: a resend countdown on the
 * login screen's email button, polling for the user page, and message refresh for the support
 * chat. Each tick converts the remaining time to whole seconds, and the user-page job uses that
 * number to space out its work. When the timer ends, the login countdown restores its button,
 * while the other two start a timer held by their owner, so polling goes on in rounds. owner must
 * be the class that each kind casts to.
 */
package app.callbacks

import android.content.Context
import android.net.ConnectivityManager
import android.os.CountDownTimer
import androidx.lifecycle.lifecycleScope
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.LoginActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.ui.kefu.MyKefu
import io.nekohasekai.sfa.constant.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 轮询倒计时
 */
class PollingCountDownTimer(
    private val owner: Any,
    millisInFuture: Long,
    countDownInterval: Long,
    private val kind: Int,
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        when (kind) {
            0 -> {
                val activity = owner as LoginActivity
                // Whole seconds are truncated, so 15400 ms shows "15 s".
                val mSeconds = (millisUntilFinished / 1000).toInt()
                activity.emailSend.text = String.format("%s s", mSeconds)
                activity.emailSend.isEnabled = false
            }

            1 -> {
                val fragment = owner as MyFragment
                try {
                    fragment.lifecycleScope.launch(Dispatchers.Main) {
                        // 通知清除
                        fragment.clearAdapter()
                    }
                    // The tasks below fire on exact whole-second values, so they depend on the
                    // tick interval. With ticks longer than a second, some values, such as 10, may
                    // never come up.
                    val mSeconds = (millisUntilFinished / 1000).toInt()
                    val data = (fragment.activity as MainActivity?)?.getXbData("info")
                    val update_user = (fragment.activity as MainActivity?)?.getXbData("update_user")
                    // The first tick, while init is false, loads fresh data only when under 3
                    // seconds remain or no cached info exists. Later ticks reload user data every
                    // fifth second while update_user is "Y".
                    if (!fragment.init) {
                        fragment.init = true
                        // 初始化数据
                        if (mSeconds < 3 || data.isNullOrEmpty()) {
                            fragment.loadRefresh(true)
                        }
                    } else if (mSeconds % 5 == 0 && "Y" == update_user) {
                        (fragment.activity as MainActivity?)?.updateXbData("home_update_user", "")
                        fragment.lifecycleScope.launch {
                            fragment.loadData()
                        }
                    }
                    // home_xiao is reset on each tick that has info, and set to "Y" when the info
                    // text contains auto_renewal.
                    if (!data.isNullOrEmpty()) {
                        (fragment.activity as MainActivity?)?.updateXbData("home_xiao", "")
                        if (data.indexOf("auto_renewal") > -1) {
                            (fragment.activity as MainActivity?)?.updateXbData("home_xiao", "Y")
                        }
                    }
                    val selectName = (fragment.activity as MainActivity?)?.getXbData("selectName")
                    // Every third second the saved node name is applied, but only while the
                    // service status is Started.
                    if (mSeconds % 3 == 0 && !selectName.isNullOrEmpty()) {
                        val mainActivity = fragment.activity as MainActivity?
                        if (mainActivity != null && mainActivity.statusFlow.value == Status.Started) {
                            (fragment.activity as MainActivity?)?.selectNode(selectName)
                        }
                    }
                    // 第10秒只执行一次
                    if (mSeconds == 10 && !fragment.refreshDataFlag) {
                        // Setting the flag first keeps later ticks from running this refresh again
                        // while the flag stays true.
                        fragment.refreshDataFlag = true
                        (fragment.activity as MainActivity?)?.runOnUiThread(
                            MyFragmentActionRunnable(fragment, 4)
                        )
                    }
                    // With no connectivity service, no active network, or an error while checking,
                    // the tick returns before the two requests are sent.
                    try {
                        val cm =
                            (fragment.activity as MainActivity?)?.getSystemService(Context.CONNECTIVITY_SERVICE)
                                ?: return
                        val networkInfo = (cm as ConnectivityManager).activeNetworkInfo
                        if (networkInfo == null || !networkInfo.isConnected) return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }

                    fragment.sendRequest(fragment.firstRequest)
                    fragment.sendRequest(fragment.secondRequest)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            else -> {
                val fragment = (owner as MyKefu)
                try {
                    // onKefuTick runs on every tick. The message refresh runs only when an active
                    // network reports connected, and a missing network returns early.
                    fragment.requireMainActivity().onKefuTick()
                    val connectivityManager =
                        fragment.requireMainActivity().getSystemService(Context.CONNECTIVITY_SERVICE)
                    val hasNetwork =
                        (connectivityManager as ConnectivityManager).activeNetworkInfo?.isConnected
                            ?: return
                    if (hasNetwork) {
                        fragment.refreshMessages()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onFinish() {
        when (kind) {
            0 -> {
                val activity = owner as LoginActivity
                activity.emailSend.text = activity.getString(R.string.register_email_send)
                activity.emailSend.isEnabled = true
            }

            // Starting the owner's next timer here keeps polling going after this countdown ends.
            1 -> (owner as MyFragment).countDownTimer2.start()

            else -> (owner as MyKefu).countDownTimer.start()
        }
    }
}
