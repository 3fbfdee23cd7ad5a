/*
 * Sign-in screen that builds its view binding by hand, gives each clickable view a
 * LoginClickListener chosen by a selector number, and sends send-code, register and other account
 * requests through HttpHelper. sendRequest picks an endpoint from sendType and fills in the stored
 * domain. It turns SendVo into a map and posts the UI steps back to the main thread. The lateinit
 * view fields are only set during onCreate, after the binding exists, so hideKeyboard,
 * restoreCredentials and the getters must not run before that. pageType and the web view's
 * visibility together decide what the back button does.
 */
package com.xb.xboardnext.ui

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope

import app.callbacks.LifecycleDestroyCoroutine
import app.callbacks.LoginStepRunnable

import com.xb.xboardnext.R
import com.xb.xboardnext.vo.SendVo
import com.xb.xboardnext.web.HttpHelper
import com.xb.xboardnext.web.JsonHelper
import com.xb.xboardnext.web.WebBridge

import app.callbacks.PollingCountDownTimer
import app.callbacks.LoginClickListener

import databinding.ActivityLoginBinding

import io.nekohasekai.sfa.ui.shared.AbstractActivity

import java.util.HashMap

import kotlinx.coroutines.launch

import support.ApiPaths
import androidx.viewbinding.ViewBindings

class LoginActivity : AbstractActivity<ActivityLoginBinding>() {

    /**
     * Key passed to getSharedPres for the credential store; restoreCredentials reads the
     * "username" and "password" entries from it.
     */
    private val prefsKey: String = "4"
    internal lateinit var etUsername: EditText
    internal lateinit var etPassword: EditText
    private lateinit var cbRememberMe: CheckBox
    internal lateinit var btnLogin: Button
    internal lateinit var loginAgree: CheckBox
    internal lateinit var loginAgree1: ImageView
    internal lateinit var binding: ActivityLoginBinding
    private lateinit var backPressedCallback: OnBackPressedCallback
    /**
     * Read by the back handler: back finishes the activity only when this is "login" and the web
     * view is not visible.
     */
    var pageType = "login"
    var tempText = ""

    /**
     * Stays null until onCreate, is started after a "send" request and is cancelled in onDestroy;
     * the safe calls skip it while it is null.
     */
    private var countdownTimer: PollingCountDownTimer? = null
    /**
     * 1 * 60 * 1000 = 60,000 ms in total, counted down in ticks of 1,000 ms.
     */
    private val countdownMillis = 1 * 60 * 1000L
    private val tickMillis = 1 * 1000L
    internal lateinit var emailSend: TextView


    /**
     * Hides the keyboard for both fields, because either one may hold the focus.
     */
    fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etUsername.windowToken, 0)
        imm.hideSoftInputFromWindow(etPassword.windowToken, 0)
    }


    /**
     * Both entries must be present. If either one is missing, or the store is null, the fields are
     * left as they are and the method returns false. In onCreate a true result starts an automatic
     * sign-in; onResume ignores the result.
     */
    fun restoreCredentials(): Boolean {
        val prefs = this.getSharedPres(prefsKey)
        val savedUsername = prefs?.getString("username", null)
        val savedPassword = prefs?.getString("password", null)
        if (savedUsername != null && savedPassword != null) {
            etUsername.setText(savedUsername)
            etPassword.setText(savedPassword)
            cbRememberMe.isChecked = true
            return true
        }
        return false
    }


    fun sendRequest(sendType: String, sendVo: SendVo) {
        val domain: String? = getUrl()
        // With no domain yet, initAppData runs right here and the domain is read again below.
        if (domain == null || domain.isEmpty()) {
            initAppData();
        }
        val useDomain: String? = getUrl()
        // If the domain is still empty after that, the request is dropped with a warning and
        // loading never starts.
        if (useDomain == null || useDomain.isEmpty()) {
            showToaskWarning(getString(R.string.not_domain))
            return
        }
        this.setLoading(true)

        // "send" and "reg" have their own endpoints; any other value, including one that is not
        // recognised, posts to LOGIN_URL.
        val url: String = when (sendType) {
            "send" -> ApiPaths.SEND_URL
            "reg" -> ApiPaths.REGISTER_URL
            else -> ApiPaths.LOGIN_URL
        }
        // The domain is put into the placeholder of the path template.
        val requestUrl = String.format(url, getUrl())
        val gson = JsonHelper.gson
        // Serialising to JSON and reading it back as a HashMap turns SendVo's fields into the map
        // that HttpHelper.request takes.
        val data: String = gson.toJson(sendVo)
        HttpHelper.request(
            requestUrl,
            gson.fromJson(data, HashMap<String, Any>()::class.java),
            object : okhttp3.Callback {
                // Loading ends either way; a sent code, a new account or a new password is reported
                // and the last two return to the sign-in form.
                override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                    // OkHttp calls back on its own thread, so the UI step is posted with
                    // runOnUiThread.
                    runOnUiThread(LoginStepRunnable(this@LoginActivity, 2))
                    showToaskError(getString(R.string.home_login_error))
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    // The body is read once and parsed for every status code, so the server's
                    // message can be shown on failures as well as on success.
                    val message = JsonHelper.toMap(response.body.string())["message"]?.toString()
                    runOnUiThread(LoginStepRunnable(this@LoginActivity, 1))
                    // A non-2xx status shows the server's message, or a generic error if there is
                    // none, and stays on the current form.
                    if (!response.isSuccessful) {
                        showToaskError(message ?: getString(R.string.home_error))
                        return
                    }
                    // The server's message is preferred. The fallback text is chosen from
                    // sendType, with the same three-way split as the endpoint choice.
                    showToaskSuccess(message ?: getString(when (sendType) {
                        "send" -> R.string.send_success
                        "reg" -> R.string.register_success
                        else -> R.string.reset_success
                    }))
                    // For "reg" and every type other than "send", selector 7 runs on the UI thread
                    // with a null view.
                    if (sendType != "send") runOnUiThread { LoginClickListener(this@LoginActivity, 7).onClick(null) }
                }
            }
        )
        // The countdown starts as soon as the request is queued, before any response arrives.
        if (sendType == "send") countdownTimer?.start()
    }

    /**
     * The progress bar may be null, and then only the button changes; the button is disabled while
     * a request is running.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            getProgressBar()?.visibility = View.VISIBLE
            getBtnLogin().isEnabled = false
        } else {
            getProgressBar()?.visibility = View.GONE
            getBtnLogin().isEnabled = true
        }
    }

    fun showStatus(msg: String) {
        getBinding().statusLayout.visibility = View.VISIBLE
        getBinding().tvStatus.text = msg
    }

    fun getBinding(): ActivityLoginBinding {
        return binding
    }

    fun getBtnLogin(): Button {
        return btnLogin
    }

    fun getEmailSend(): TextView {
        return emailSend
    }

    fun getEtPassword(): EditText {
        return etPassword
    }

    fun getLoginAgree(): CheckBox {
        return loginAgree
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Resolve every view of the login layout; a missing one is reported by its resource name.
        val view = layoutInflater.inflate(R.layout.activity_login, null, false)
        // Returns Nothing, so each elvis expression below yields a non-null view of the declared
        // type.
        fun missingView(id: Int): Nothing = throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )
        val loginButton: Button =
            ViewBindings.findChildViewById(view, R.id.btn_login) ?: missingView(R.id.btn_login)
        val rememberBox: CheckBox =
            ViewBindings.findChildViewById(view, R.id.cb_remember_me) ?: missingView(R.id.cb_remember_me)
        val emailCodeInput: EditText =
            ViewBindings.findChildViewById(view, R.id.et_email_code) ?: missingView(R.id.et_email_code)
        val emailSendText: TextView =
            ViewBindings.findChildViewById(view, R.id.email_send) ?: missingView(R.id.email_send)
        val repasswordInput: EditText =
            ViewBindings.findChildViewById(view, R.id.et_repassword) ?: missingView(R.id.et_repassword)
        val passwordInput: EditText =
            ViewBindings.findChildViewById(view, R.id.et_password) ?: missingView(R.id.et_password)
        val usernameInput: EditText =
            ViewBindings.findChildViewById(view, R.id.et_username) ?: missingView(R.id.et_username)
        val inviteInput: EditText =
            ViewBindings.findChildViewById(view, R.id.et_invite_code) ?: missingView(R.id.et_invite_code)
        val registerIcon: ImageView =
            ViewBindings.findChildViewById(view, R.id.iv_register) ?: missingView(R.id.iv_register)
        val agreeBox: CheckBox =
            ViewBindings.findChildViewById(view, R.id.login_agree) ?: missingView(R.id.login_agree)
        val agreeIcon: ImageView =
            ViewBindings.findChildViewById(view, R.id.login_agree1) ?: missingView(R.id.login_agree1)
        val formLayout: LinearLayout =
            ViewBindings.findChildViewById(view, R.id.layout_form) ?: missingView(R.id.layout_form)
        // This view and tv_hint are only checked for presence and are not passed to the binding.
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_account)
            ?: missingView(R.id.layout_account)
        val statusLayout: LinearLayout =
            ViewBindings.findChildViewById(view, R.id.layout_status) ?: missingView(R.id.layout_status)
        val registerText: TextView =
            ViewBindings.findChildViewById(view, R.id.tv_register) ?: missingView(R.id.tv_register)
        val forgetBackText: TextView =
            ViewBindings.findChildViewById(view, R.id.tv_forget_back) ?: missingView(R.id.tv_forget_back)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_hint) ?: missingView(R.id.tv_hint)
        val submitText: TextView =
            ViewBindings.findChildViewById(view, R.id.tv_submit) ?: missingView(R.id.tv_submit)
        val codeInput: EditText =
            ViewBindings.findChildViewById(view, R.id.et_code) ?: missingView(R.id.et_code)
        val loadingBar: ProgressBar =
            ViewBindings.findChildViewById(view, R.id.progress_bar) ?: missingView(R.id.progress_bar)
        val registerLayout: LinearLayout =
            ViewBindings.findChildViewById(view, R.id.layout_register) ?: missingView(R.id.layout_register)
        val resetLayout: LinearLayout =
            ViewBindings.findChildViewById(view, R.id.layout_reset) ?: missingView(R.id.layout_reset)
        val forgetText: TextView =
            ViewBindings.findChildViewById(view, R.id.tv_forget) ?: missingView(R.id.tv_forget)
        val backText: TextView =
            ViewBindings.findChildViewById(view, R.id.tv_back) ?: missingView(R.id.tv_back)
        val statusText: TextView =
            ViewBindings.findChildViewById(view, R.id.tv_status) ?: missingView(R.id.tv_status)
        val loginWebView: WebView =
            ViewBindings.findChildViewById(view, R.id.web_view) ?: missingView(R.id.web_view)
        // The arguments are positional and must match the order of ActivityLoginBinding's
        // constructor.
        binding = ActivityLoginBinding(
            view as FrameLayout, loginButton, rememberBox, emailCodeInput, emailSendText,
            repasswordInput, passwordInput, usernameInput, inviteInput, registerIcon, agreeBox,
            agreeIcon, formLayout, statusLayout, registerText, forgetBackText, submitText,
            codeInput, loadingBar, registerLayout, resetLayout, forgetText, backText,
            statusText, loginWebView
        )
        // The web view is set up before super.onCreate runs.
        initWebView(binding.webView)
        super.onCreate(savedInstanceState)
        setContentView(binding.rootLayout)
        // The lateinit fields are set here, after setContentView; everything below relies on them.
        etUsername = binding.etUsername
        etPassword = binding.etPassword
        cbRememberMe = binding.cbRememberMe
        btnLogin = binding.btnLogin
        loginAgree = binding.loginAgree
        loginAgree1 = binding.loginAgree1
        emailSend = binding.emailSend
        setProgressBar(binding.progressBar)
        // With no stored domain, app data is fetched in the background.
        if (this.getUrl().isNullOrEmpty()) {
            asyncAppData()
        }
        lifecycleScope.launch { LifecycleDestroyCoroutine(this@LoginActivity).execute() }
        // Back closes an open page or form like the title bar's back arrow; on the sign-in form it leaves.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (pageType == "login" && getWebview().visibility != View.VISIBLE) finish()
                else LoginClickListener(this@LoginActivity, 7).onClick(null)
            }
        }
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // The second argument selects which handler the shared listener runs.
        getBtnLogin().setOnClickListener(LoginClickListener(this, 8))
        // Selector 9 is the send-code link.
        getEmailSend().setOnClickListener(LoginClickListener(this, 9))

        // The timer is built before the automatic click below can lead to a "send" request;
        // otherwise the safe call would skip the countdown.
        countdownTimer = PollingCountDownTimer(this, countdownMillis, tickMillis, 0)
        // The agreement box is ticked first, then performClick runs the selector 8 listener that
        // was set on the button above.
        if (restoreCredentials()) {
            getLoginAgree().isChecked = true
            getBtnLogin().performClick()
        }
        getBinding().tvBack.setOnClickListener(LoginClickListener(this, 0))
        getBinding().tvForget.setOnClickListener(LoginClickListener(this, 1))
        getBinding().tvRegister.setOnClickListener(LoginClickListener(this, 2))
        settingView(getWebview());
        getBinding().tvForgetBack.setOnClickListener(LoginClickListener(this, 3))
        getBinding().tvSubmit.setOnClickListener(LoginClickListener(this, 4))
        getLoginAgree().setOnClickListener(LoginClickListener(this, 5))
        loginAgree1.setOnClickListener(LoginClickListener(this, 6))
        getBinding().ivRegister.setOnClickListener(LoginClickListener(this, 7))
        // Collects for as long as the lifecycle scope lasts; null or empty values are skipped, and
        // every other value is run as script in the web view.
        lifecycleScope.launch {
            WebBridge.userData.collect { web ->
                if (!web.isNullOrEmpty()) {
                    evaluateJavaScript(getWebview(), web)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is stopped so no further ticks arrive after the activity is destroyed.
        countdownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Fills the fields again from the store each time the activity resumes, which includes the
        // first resume right after onCreate.
        restoreCredentials()
    }
}
