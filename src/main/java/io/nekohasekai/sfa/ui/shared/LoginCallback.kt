/*
 * Handles the HTTP reply to a login request. When flag is set, it hides the progress bar and shows
 * the server message as a toast. If the reply carries auth_data and token, it builds
 * activity.loginVo from the reply's "data" object plus the given email and password, then saves
 * them. When flag is true, the account information load follows through initInfo. A network
 * failure clears saved credentials, and a parse failure shows a generic error toast.
 */
package io.nekohasekai.sfa.ui.shared

import android.view.View
import android.widget.ProgressBar
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.google.gson.Gson
import com.xb.xboardnext.vo.LoginVo
import io.nekohasekai.sfa.R
import java.io.IOException

class LoginCallback(
    private val activity: AbstractActivity<*>,
    private val flag: Boolean,
    private val progressBar: ProgressBar?,
    private val email: String,
    private val password: String
) : Callback {

    override fun onFailure(call: Call, exception: IOException) {
        activity.runOnUiThread {
            if (flag && progressBar != null) {
                progressBar.visibility = View.GONE
            }
        }
        exception.printStackTrace()
        activity.clearSavedCredentials()
        activity.showToaskError(activity.getString(R.string.home_login_error))
    }

    override fun onResponse(call: Call, response: Response) {
        // OkHttp calls back on a worker thread, so view changes are posted to the UI thread.
        activity.runOnUiThread {
            if (flag && progressBar != null) {
                progressBar.visibility = View.GONE
            }
        }
        val data = response.body.string()
        System.err.println("===onResponse\n" + data)
        try {
            val map: Map<String, Any> = Gson().fromJson(data, LoginResponseMapType().type)
            if (data.contains("auth_data") && data.contains(
                    "token"
                )
            ) {
                if (data.contains("message")) {
                    var msg = "${map["message"]}"
                    // Replaces the word "operation" in the server message with "login".
                    msg = msg.replace("操作", "登录");
                    activity.showToask(msg)
                } else {
                    activity.showToask("登录成功")
                }
                val sub = map["data"] as? Map<String, Any?>
                var isAdminIf = 0.0
                try {
                    // Gson reads JSON numbers in a map as Double, so an is_admin of 1 arrives as
                    // 1.0 and toInt gives 1. A missing or non-numeric is_admin makes this cast
                    // throw, which falls through to the catch.
                    isAdminIf = sub?.get("is_admin") as Double;
                    activity.loginVo = LoginVo(
                        "${sub!!["auth_data"]}",
                        false,
                        "${sub["token"]}",
                        email,
                        password
                    )
                    if (isAdminIf.toInt() == 1) {
                        activity.loginVo?.is_admin = true;
                    }
                } catch (exception: Exception) {
                    val userJsonStr = Gson().toJson(sub)
                    // Fallback that maps the whole data object onto LoginVo by field name.
                    activity.loginVo = Gson().fromJson(userJsonStr, LoginVo::class.java)
                }
                // Email and password are set on both paths, so the saved credentials always match
                // what the user typed.
                activity.loginVo?.email = email
                activity.loginVo?.password = password
                activity.saveCredentials(activity.loginVo)
                if (flag) {
                    activity.runOnUiThread { activity.initInfo() }
                }
            } else if (data.contains("message")) {
                activity.showToask("${map["message"]}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.showToaskError(activity.getString(R.string.home_error))
        }
    }
}
