/*
 * Sends the app's HTTP calls through one shared OkHttp client. Panel calls (get, post, put and
 * their aliases) go through enqueue, which adds the signed-in account's auth_data as the
 * Authorization header. Icon and subscription fetches build their requests directly and skip that
 * header. All of these return at once and answer on OkHttp's threads, while ping blocks its caller
 * on a raw socket.
 */
package com.xb.xboardnext.web

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client. Every call is asynchronous: OkHttp runs it on its own threads and reports
 * to the callback there, so callbacks post UI work themselves.
 */
object ApiClient {
    private val json = "application/json; charset=utf-8".toMediaType()

    /**
     * One client is shared, so every call uses the same connection pool and thread pool, and these
     * timeouts apply to every request sent here.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    @JvmField
    var baseUrl: String? = null

    /** The running main screen, whose signed-in account the panel calls carry. */
    val activity: AbstractActivity<*>? get() = WebBridge.activity

    /** Sends the call with the account's auth_data as the panel's Authorization header when signed in. */
    private fun enqueue(builder: Request.Builder, callback: Callback) {
        // With no main screen, no login or no auth_data, the request goes out with no
        // Authorization header.
        activity?.loginVo?.auth_data?.let { builder.header("Authorization", it) }
        client.newCall(builder.build()).enqueue(callback)
    }

    @JvmStatic
    fun get(url: String, callback: Callback) = enqueue(Request.Builder().url(url), callback)

    @JvmStatic
    fun request(url: String, callback: Callback) = get(url, callback)

    /** Posts [body] as JSON. */
    fun post(url: String, body: String, callback: Callback) =
        enqueue(Request.Builder().url(url).post(body.toRequestBody(json)), callback)

    fun postJson(url: String, body: String, callback: Callback) = post(url, body, callback)

    /** Posts [body] as JSON and runs [onResponse] once the panel has answered. */
    fun post(url: String, body: String, onResponse: () -> Unit) = post(url, body, object : Callback {
        // A failed post is only printed and onResponse never runs, so the caller gets no signal.
        override fun onFailure(call: Call, e: IOException) = e.printStackTrace()

        override fun onResponse(call: Call, response: Response) {
            // The body is closed unread to free the connection before the action runs, still on
            // OkHttp's thread.
            response.close()
            onResponse()
        }
    })

    fun put(url: String, body: String, callback: Callback) =
        enqueue(Request.Builder().url(url).put(body.toRequestBody(json)), callback)

    /** Fetches a site's icon (no panel header: the site is anyone's); the callback reads the status and the bytes. */
    fun fetchIcon(url: String, callback: Callback) =
        client.newCall(Request.Builder().url(url).build()).enqueue(callback)

    /** Fetches the subscription again as the engine's client, for panels that pick the format by user agent. */
    fun requestSubscribe(url: String, callback: Callback) =
        client.newCall(Request.Builder().url(url).header("User-Agent", "sing-box").build()).enqueue(callback)

    /** TCP connect time to [server]:[port] in ms; -1 when it can't connect within 3 s. */
    @JvmStatic
    fun ping(port: Int, server: String): Int = try {
        Socket().use {
            // The address is built after start is taken, so name lookup counts toward the result:
            // start 1000 and end 1042 give 42.
            val start = System.currentTimeMillis()
            // Blocks up to 3000 ms. A timeout, a refused connection or an unknown host throws, and
            // ping returns -1.
            it.connect(InetSocketAddress(server, port), 3000)
            (System.currentTimeMillis() - start).toInt()
        }
    } catch (e: Exception) {
        -1
    }
}
