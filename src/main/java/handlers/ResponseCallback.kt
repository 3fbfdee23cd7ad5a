/*
 * Discards each answer by closing its body unread, which frees the connection; failures are only
 * printed.
 */
package handlers

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Kind 11: a notice marked read; nothing waits for the answer. */
class ResponseCallback(private val kind: Int) : Callback {
    override fun onFailure(call: Call, e: IOException) = e.printStackTrace()
    override fun onResponse(call: Call, response: Response) = response.close()
}
