/*
 * Exercises LoginActivity's sign-in, register and password-reset forms and its policy pages
 * against a local panel server. Accounts and invite codes are made directly over HTTP. The tests
 * then fill the activity's fields and tap its buttons, reading outcomes from toasts, pageType and
 * the next started activity. Local checks answer at once, so their toasts are asserted directly,
 * while anything that reaches the panel is awaited.
 */
package com.xb.xboardnext.ui

import android.content.Context
import testing.PanelScreenTest
import android.os.Looper
import android.view.View
import com.xb.xboardnext.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The login screen's forms against the panel stand-in, from LoginActivity as Android starts it. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : PanelScreenTest() {
	/**
	 * setup runs create, start and resume, so whatever the activity does on start has already
	 * begun.
	 */
	private fun launch(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

	/** Registers [email] on the panel; returns its sign-in's auth_data. */
	private fun account(email: String, password: String): String {
		post("/api/v1/passport/comm/sendEmailVerify", """{"email":"$email"}""")
		val reply = post("/api/v1/passport/auth/register", """{"email":"$email","password":"$password","email_code":"${panel.codeFor(email)}"}""")
		// Throws on !! when the reply carries no Bearer token, for example after a wrong code.
		return Regex("Bearer (\\w+)").find(reply)!!.groupValues[1]
	}

	/** A new invite code of the account signed in with [auth]. */
	private fun inviteCode(auth: String): String {
		post("/api/v1/user/invite/save?auth_data=$auth", "{}")
		// save creates a code and fetch lists the codes; the first code in the reply text is
		// returned.
		return Regex("\"code\":\"(\\w+)\"").find(post("/api/v1/user/invite/fetch?auth_data=$auth", "{}"))!!.groupValues[1]
	}

	private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

	private fun startedMain(a: LoginActivity) =
		shadowOf(a).peekNextStartedActivity()?.component?.className == "com.xb.xboardnext.MainActivity"

	private fun signIn(a: LoginActivity, email: String, password: String) {
		a.etUsername.setText(email)
		a.etPassword.setText(password)
		a.btnLogin.performClick()
	}

	@Test
	fun signInOpensTheMainScreenAndSavedCredentialsSignInAgain() {
		account("a@x.io", "secret1")
		val a = launch()
		// Sign-in is refused until the agreement is ticked; tapping loginAgree1 ticks loginAgree.
		a.loginAgree1.performClick()
		signIn(a, "a@x.io", "secret1")
		await { startedMain(a) }
		assertTrue(a.isFinishing)
		// A successful sign-in saves the email in preference file "4".
		assertEquals("a@x.io", context.getSharedPreferences("4", Context.MODE_PRIVATE).getString("username", null))

		// A second launch with those saved credentials ticks remember-me and signs in by itself,
		// with no field filled.
		val again = launch()
		assertTrue(again.binding.cbRememberMe.isChecked)
		await { startedMain(again) }
	}

	@Test
	fun signInWarnsOnEmptyFieldsUntickedAgreementAndWrongPassword() {
		account("b@x.io", "secret1")
		val a = launch()
		// Checks run in this order: empty fields, then the agreement, then the panel's password
		// check. Only the last needs a wait.
		signIn(a, "b@x.io", "")
		assertEquals("邮箱和密码 不能为空", toast())
		signIn(a, "b@x.io", "secret1")
		assertEquals(a.getString(R.string.LogoAndPrivatePolicy_checkbox1), toast())
		a.loginAgree1.performClick()
		assertTrue(a.loginAgree.isChecked)
		signIn(a, "b@x.io", "wrong")
		await { toast() == "邮箱或密码错误" }
		assertFalse(startedMain(a))
	}

	@Test
	fun sendCodeCountsDownSixtySecondsOnTheButton() {
		val a = launch()
		a.getEmailSend().performClick()
		assertEquals("邮箱 不能为空", toast())
		a.etUsername.setText("c@x.io")
		a.getEmailSend().performClick()
		shadowOf(Looper.getMainLooper()).idle()
		// Right after the send the label reads 60 or 59, depending on whether a second has ticked,
		// and the button is disabled.
		assertTrue(a.emailSend.text.toString(), Regex("(60|59) s").matches(a.emailSend.text))
		assertFalse(a.emailSend.isEnabled)
		await { panel.codeFor("c@x.io") != null && toast() == a.getString(R.string.send_success) }
		// 61 seconds of looper time runs the countdown past zero, which restores the label and
		// enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
		assertEquals(a.getString(R.string.register_email_send), a.emailSend.text.toString())
		assertTrue(a.emailSend.isEnabled)
	}

	private fun fillCodeForm(a: LoginActivity, code: String, password: String, confirm: String) {
		a.binding.etEmailCode.setText(code)
		a.binding.etNewPassword.setText(password)
		a.binding.etConfirmPassword.setText(confirm)
		a.btnLogin.performClick()
	}

	@Test
	fun registerWithCodeAndInviteThenSignIn() {
		val invite = inviteCode(account("inviter@x.io", "secret1"))
		val a = launch()
		// tvBack switches to the register page ("reg"), which shows the invite code field.
		a.binding.tvBack.performClick()
		assertEquals("reg", a.pageType)
		assertEquals(View.VISIBLE, a.binding.etInviteCode.visibility)
		a.etUsername.setText("d@x.io")
		a.getEmailSend().performClick()
		await { panel.codeFor("d@x.io") != null }
		a.binding.etInviteCode.setText(invite)
		a.loginAgree1.performClick()
		// The code is the one the panel mailed. Success returns to the login page with the
		// password field visible again.
		fillCodeForm(a, panel.codeFor("d@x.io")!!, "secret2", "secret2")
		await { toast() == a.getString(R.string.register_success) }
		assertEquals("login", a.pageType)
		assertEquals(View.VISIBLE, a.etPassword.visibility)
		signIn(a, "d@x.io", "secret2")
		await { startedMain(a) }
	}

	@Test
	fun registerWarnsOnBlankCodeBlankOrDifferentPasswordsAndUntickedAgreement() {
		val a = launch()
		a.binding.tvBack.performClick()
		a.etUsername.setText("e@x.io")
		fillCodeForm(a, "", "p1", "p1")
		assertEquals("验证码 不能为空", toast())
		// Form checks run as code, then password, then confirmation ("p1" and "P1" differ only in
		// case), then agreement. The progress bar stays hidden because nothing is sent.
		fillCodeForm(a, "123456", "", "p1")
		assertEquals("密码 不能为空", toast())
		fillCodeForm(a, "123456", "p1", "P1")
		assertEquals(a.getString(R.string.LogoAndPrivatePolicy_ToastTips), toast())
		fillCodeForm(a, "123456", "p1", "p1")
		assertEquals(a.getString(R.string.LogoAndPrivatePolicy_checkbox1), toast())
		assertEquals(View.GONE, a.getProgressBar()!!.visibility)
	}

	@Test
	fun resetForgottenPasswordThenSignInWithTheNewOne() {
		account("f@x.io", "old-pass")
		val a = launch()
		// tvForget switches to the reset page ("pwd"), which hides the invite field.
		a.binding.tvForget.performClick()
		assertEquals("pwd", a.pageType)
		assertEquals(View.GONE, a.binding.etInviteCode.visibility)
		a.etUsername.setText("f@x.io")
		a.getEmailSend().performClick()
		await { toast() == a.getString(R.string.send_success) } // the account's first code is there already: wait for the new one
		// The panel refuses a wrong code with a toast; the right code resets the password and
		// returns to the login page.
		fillCodeForm(a, "000000", "new-pass", "new-pass")
		await { toast() == "邮箱验证码有误" }
		fillCodeForm(a, panel.codeFor("f@x.io")!!, "new-pass", "new-pass")
		await { toast() == a.getString(R.string.reset_success) }
		assertEquals("login", a.pageType)
		a.loginAgree1.performClick()
		signIn(a, "f@x.io", "new-pass")
		await { startedMain(a) }
	}

	@Test
	fun bothPolicyPagesOpenInTheWebViewAndBackReturns() {
		val a = launch()
		await { a.getXbData("my_setting1") != null && a.getXbData("my_setting2") != null } // two requests, no order between them
		// tvSubmit opens the terms page in the WebView, and ivRegister closes it again, back on
		// the login page.
		a.binding.tvSubmit.performClick()
		assertEquals(View.VISIBLE, a.getWebview().visibility)
		assertEquals(a.getString(R.string.LogoAndPrivatePolicy_TextView2), a.binding.tvTitle.text.toString())
		assertEquals(panel.url + "/terms.html", shadowOf(a.getWebview()).lastLoadedUrl)
		a.binding.ivRegister.performClick()
		assertEquals(View.GONE, a.getWebview().visibility)
		assertEquals("login", a.pageType)

		a.binding.tvBack.performClick()
		// From the register page, tvForgetBack opens the privacy page. Back then closes only the
		// WebView, which restores the register title and starts nothing.
		a.binding.tvForgetBack.performClick()
		assertEquals(panel.url + "/privacy.html", shadowOf(a.getWebview()).lastLoadedUrl)
		a.onBackPressedDispatcher.onBackPressed()
		assertEquals(View.GONE, a.getWebview().visibility)
		assertEquals(a.getString(R.string.LogoAndPrivatePolicy_TextView3), a.binding.tvTitle.text.toString())
		assertEquals("reg", a.pageType)
		assertNull(shadowOf(a).peekNextStartedActivity())
	}
}
