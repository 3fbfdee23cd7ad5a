/*
 * onBody runs on OkHttp's thread with the whole body as a string. Failures are only printed, so
 * onBody never runs for them.
 */
package handlers

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Hands a panel answer's text to [onBody]; the account screens' list loads. */
class BodyCallback(private val onBody: (String) -> Unit) : Callback {
    override fun onFailure(call: Call, e: IOException) = e.printStackTrace()
    override fun onResponse(call: Call, response: Response) = onBody(response.body.string())
}
