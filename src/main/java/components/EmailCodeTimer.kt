package components

import android.os.CountDownTimer
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.LoginActivity

/**
 * The send-code button's countdown: the seconds left on the button, disabled until it ends. Kind 0 of
 * app.callbacks.PollingCountDownTimer, which can't compile before MyFragment and MyKefu exist; the login
 * screen moves to it then.
 */
class EmailCodeTimer(
    private val activity: LoginActivity,
    millisInFuture: Long,
    countDownInterval: Long,
    private val kind: Int,
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        activity.emailSend.text = String.format("%s s", (millisUntilFinished / 1000).toInt())
        activity.emailSend.isEnabled = false
    }

    override fun onFinish() {
        activity.emailSend.text = activity.getString(R.string.register_email_send)
        activity.emailSend.isEnabled = true
    }
}
