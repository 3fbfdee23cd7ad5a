/*
 * Handles the HTTP reply to the account information request. When the body contains "email", it
 * stores the reply's "data" part as JSON through updateXbData and switches the activity to its
 * home view. The ss value is a start time in milliseconds that is used only to log the elapsed
 * time. A network failure is only printed.
 */
package io.nekohasekai.sfa.ui.shared

import android.annotation.SuppressLint
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.google.gson.Gson
import io.nekohasekai.sfa.R
import java.io.IOException
import java.util.Date

class InitInfoCallback(
    private val ss: Long,
    private val activity: AbstractActivity<*>
) : Callback {

    override fun onFailure(call: Call, ex: IOException) {
        ex.printStackTrace()
    }

    @SuppressLint("NewApi")
    override fun onResponse(call: Call, response: Response) {
        val data = response.body.string()
        System.err.println("===onResponse = " + (Date().time - ss) + "\n" + data)
        try {
            // A body without "email" is ignored with no toast.
            if (data.contains("email")) {
                val map: Map<String, Any> = Gson().fromJson(data, InitInfoResponseMapType().type)
                // Clears home_xiao first, so a reply without auto_renewal leaves it empty instead
                // of keeping an earlier "Y".
                activity.updateXbData("home_xiao", "")
                if (data.contains("auto_renewal")) {
                    activity.updateXbData("home_xiao", "Y")
                }
                val dataStr = Gson().toJson(map["data"])
                activity.updateXbData("home_info", dataStr)
                // OkHttp runs this callback on a worker thread, so the view switch is posted to
                // the UI thread.
                activity.runOnUiThread { activity.showHome() }
            }
        } catch (exception: Exception) {
            activity.showToaskError(activity.getString(R.string.home_error))
        }
    }
}
