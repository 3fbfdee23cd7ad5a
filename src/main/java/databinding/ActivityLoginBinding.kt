/*
 * Holds the sign-in screen's views, each fixed at construction, and returns rootLayout as the
 * ViewBinding root. The getters after the constructor only rename: each returns one of those same
 * view objects. Text or visibility set through either name therefore shows on the same view.
 */
package databinding

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Views of layout activity_login, bound by LoginActivity.onCreate. */
class ActivityLoginBinding(
    val rootLayout: FrameLayout,
    val btnLogin: Button,
    val cbRememberMe: CheckBox,
    val etEmailCode: EditText,
    val emailSend: TextView,
    val etRepassword: EditText,
    val etPassword: EditText,
    val etUsername: EditText,
    val etInviteCode: EditText,
    val ivRegister: ImageView,
    val loginAgree: CheckBox,
    val loginAgree1: ImageView,
    val layoutForm: LinearLayout,
    val statusLayout: LinearLayout,
    val tvRegister: TextView,
    val tvForgetBack: TextView,
    val tvSubmit: TextView,
    val etCode: EditText,
    val progressBar: ProgressBar,
    val layoutRegister: LinearLayout,
    val layoutReset: LinearLayout,
    val tvForget: TextView,
    val tvBack: TextView,
    val tvStatus: TextView,
    val webView: WebView
) : ViewBinding {
    // LoginClickListener's names for the same views
    val loginOptions get() = layoutReset
    val codeLayout get() = layoutRegister
    val agreementLayout get() = layoutForm
    /**
     * tvTitle is tvStatus, so a title set through it replaces the status text.
     */
    val tvTitle get() = tvStatus
    val backButton get() = statusLayout
    val webContainer get() = webView
    /**
     * etNewPassword is etCode and etConfirmPassword is etRepassword, so each pair of names reads
     * and writes one EditText.
     */
    val etNewPassword get() = etCode
    val etConfirmPassword get() = etRepassword

    override fun getRoot(): View = rootLayout
}
