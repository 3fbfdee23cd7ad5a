/*
 * Handles clicks on the login screen, with the action code given at construction choosing what
 * happens. The codes switch the form between login, registration ("reg") and password reset
 * ("pwd"), open policy pages in the web view, keep the agreement icon in step with the checkbox,
 * check and submit the form, or ask for an email code. The handlers share state through
 * activity.pageType and activity.tempText. pageType later decides which request the submit action
 * (8) sends, and tempText keeps the title shown before a policy page so that the back action (7)
 * can restore it.
 */
package app.callbacks

import android.view.View
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.LoginActivity
import com.xb.xboardnext.vo.SendVo

class LoginClickListener(
    private val activity: LoginActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // Registration mode hides the password field and the login options and shows the
                // code, invite and agreement fields. pageType "reg" is later passed to sendRequest
                // as the request type.
                activity.showStatus(activity.getString(R.string.LogoAndPrivatePolicy_TextView3))
                activity.etPassword.visibility = View.GONE
                activity.binding.loginOptions.visibility = View.GONE
                activity.binding.codeLayout.visibility = View.VISIBLE
                activity.binding.etInviteCode.visibility = View.VISIBLE
                activity.binding.agreementLayout.visibility = View.VISIBLE
                activity.btnLogin.text = activity.getString(R.string.LogoAndPrivatePolicy_Button5)
                activity.pageType = "reg"
            }
            1 -> {
                // Password-reset mode shows the code fields but hides the invite and agreement
                // fields, so the submit action skips the agreement check for "pwd".
                activity.showStatus(activity.getString(R.string.LogoAndPrivatePolicy_description5))
                activity.etPassword.visibility = View.GONE
                activity.binding.loginOptions.visibility = View.GONE
                activity.binding.codeLayout.visibility = View.VISIBLE
                activity.binding.etInviteCode.visibility = View.GONE
                activity.binding.agreementLayout.visibility = View.GONE
                activity.btnLogin.text = activity.getString(R.string.LogoAndPrivatePolicy_Button6)
                activity.pageType = "pwd"
            }
            2 -> {
                // Toggles the agreement checkbox by simulating a click on it, so that click's own
                // handling runs as usual.
                activity.loginAgree.performClick()
            }
            3 -> {
                // The current title is saved before the policy title replaces it, so the back
                // action can restore it when the page is closed.
                activity.tempText = activity.binding.tvTitle.text.toString()
                activity.showStatus(activity.getString(R.string.LogoAndPrivatePolicy_TextView4))
                activity.getWebview().visibility = View.VISIBLE
                activity.openPolicyPage("setting2", activity.getWebview())
            }
            4 -> {
                activity.tempText = activity.binding.tvTitle.text.toString()
                activity.showStatus(activity.getString(R.string.LogoAndPrivatePolicy_TextView2))
                activity.getWebview().visibility = View.VISIBLE
                activity.openPolicyPage("setting1", activity.getWebview())
            }
            5 -> {
                System.err.println("=======binding.loginAgree ${activity.loginAgree.isChecked}")
                // Copies the checkbox's current checked state into the separate image view as a
                // filled or empty circle.
                if (activity.loginAgree.isChecked) {
                    activity.loginAgree1.setImageResource(R.drawable.ic_xboard_check_circle_fill)
                } else {
                    activity.loginAgree1.setImageResource(R.drawable.ic_xboard_check_circle_unfill)
                }
                activity.hideKeyboard()
            }
            6 -> {
                activity.loginAgree.performClick()
            }
            7 -> {
                // Back: hides the web page and clears the title. If action 3 or 4 saved a title,
                // that title is restored and cleared; otherwise the form returns to plain login
                // mode.
                activity.binding.backButton.visibility = View.INVISIBLE
                activity.binding.tvTitle.setText("")
                activity.binding.webContainer.visibility = View.GONE
                if (!activity.tempText.isBlank()) {
                    activity.showStatus(activity.tempText)
                    activity.tempText = ""
                } else {
                    activity.etPassword.visibility = View.VISIBLE
                    activity.binding.loginOptions.visibility = View.VISIBLE
                    activity.binding.codeLayout.visibility = View.GONE
                    activity.binding.etInviteCode.visibility = View.GONE
                    activity.binding.agreementLayout.visibility = View.VISIBLE
                    activity.btnLogin.text = activity.getString(R.string.LogoAndPrivatePolicy_Button3)
                    activity.pageType = "login"
                }
            }
            8 -> {
                // Submit. Login mode checks for blank fields first, then the agreement, and calls
                // login only after both pass. The other modes check the code, both passwords, that
                // they match, and the agreement (for "reg" only). Each stops at the first failure
                // with a warning.
                val email = activity.etUsername.text.toString()
                val password = activity.etPassword.text.toString()
                if (activity.pageType == "login") {
                    if (email.isBlank() || password.isBlank()) {
                        activity.showToaskWarning(
                            "${activity.getString(R.string.LogoAndPrivatePolicy_editText)} ${activity.getString(R.string.warning_not_empty)}"
                        )
                    } else if (!activity.loginAgree.isChecked) {
                        activity.showToaskWarning(activity.getString(R.string.LogoAndPrivatePolicy_checkbox1))
                    } else {
                        activity.hideKeyboard()
                        activity.login(email, password, true, activity.getProgressBar())
                    }
                } else {
                    val pwd = activity.binding.etNewPassword.text.toString()
                    val mailCode = activity.binding.etEmailCode.text.toString()
                    val confirmPwd = activity.binding.etConfirmPassword.text.toString()
                    // The SendVo starts with five empty fields and is filled before any check
                    // runs. It is sent only when every check passes.
                    val sendVo = SendVo("", "", "", "", "")
                    sendVo.setEmail(email)
                    sendVo.setPassword(pwd)
                    sendVo.setConfrimPwd(confirmPwd)
                    sendVo.setEmail_code(mailCode)
                    sendVo.setInvite_code(activity.binding.etInviteCode.text.toString())
                    if (mailCode.isBlank()) {
                        // A literal fragment is removed from the hint text before it is joined
                        // with the not-empty warning.
                        activity.showToaskWarning(
                            "${activity.getString(R.string.LogoAndPrivatePolicy_editText3).replace("邮箱验证码","")} ${activity.getString(R.string.warning_not_empty)}"
                        )
                    } else if (pwd.isBlank() || confirmPwd.isBlank()) {
                        activity.showToaskWarning(
                            "${activity.getString(R.string.LogoAndPrivatePolicy_editText2)} ${activity.getString(R.string.warning_not_empty)}"
                        )
                    } else if (!pwd.equals(confirmPwd)) {
                        // equals needs the two passwords to match exactly, including case.
                        activity.showToaskWarning(activity.getString(R.string.LogoAndPrivatePolicy_ToastTips))
                    } else if (activity.pageType == "reg" && !activity.loginAgree.isChecked) {
                        activity.showToaskWarning(activity.getString(R.string.LogoAndPrivatePolicy_checkbox1))
                    } else {
                        activity.sendRequest(activity.pageType, sendVo)
                    }
                }
            }
            else -> {
                // Any other action code asks for an email code for the entered address with
                // request type "send". A blank address only shows a warning.
                val sendVo = SendVo("", "", "", "", "")
                sendVo.setEmail(activity.etUsername.text.toString())
                if (sendVo.getEmail().isBlank()) {
                    activity.showToaskWarning(
                        "${activity.getString(R.string.LogoAndPrivatePolicy_editText1).replace("请输入","")} ${activity.getString(R.string.warning_not_empty)}"
                    )
                } else {
                    activity.sendRequest("send", sendVo)
                }
            }
        }
    }
}
