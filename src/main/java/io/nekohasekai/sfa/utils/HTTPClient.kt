/*
 * Fetches text over HTTP with one OkHttp client, which close releases.
 */
package io.nekohasekai.sfa.utils

import java.io.Closeable
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class HTTPClient : Closeable {
    private val client = OkHttpClient()

    /** The body of a GET; a status other than 2xx throws. */
    fun getString(url: String): String {
        val request = Request.Builder().url(url).header("User-Agent", "sing-box").build()
        // execute blocks the calling thread. use closes the response even when the status check
        // throws, for example with "404 Not Found".
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("${response.code} ${response.message}")
            return response.body.string()
        }
    }

    override fun close() {
        // Stops the dispatcher's threads and drops pooled connections.
        client.dispatcher.executorService.shutdown()
        client.connectionPool.evictAll()
    }
}
