package com.xb.xboardnext.web

import okhttp3.Callback

/** Form requests of the sign-in screen. */
object HttpHelper {
    /** Posts [params] to [url] as a JSON object; the reply goes to [callback]. */
    fun request(url: String, params: Map<String, Any?>, callback: Callback) =
        ApiClient.post(url, JsonHelper.toJson(params), callback)
}
