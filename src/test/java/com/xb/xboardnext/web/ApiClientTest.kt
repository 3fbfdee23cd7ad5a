/*
 * Exercises ApiClient and HttpHelper against a throwaway HTTP server on a free loopback port. The
 * server logs every request as "METHOD URI body", adding " auth=..." when an Authorization header
 * came, and answers 200 with no body. Calls complete on other threads, so each test polls that log
 * with a timeout. The server starts before every test and stops after it.
 */
package com.xb.xboardnext.web

import com.sun.net.httpserver.HttpServer
import com.xb.xboardnext.ui.LoginActivity
import com.xb.xboardnext.vo.LoginVo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
	private val seen = LinkedBlockingQueue<String>()
	private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
		createContext("/") { ex ->
			val auth = ex.requestHeaders.getFirst("Authorization")?.let { " auth=$it" } ?: ""
			seen.add("${ex.requestMethod} ${ex.requestURI} ${ex.requestBody.readBytes().decodeToString()}$auth")
			ex.sendResponseHeaders(200, -1)
			ex.close()
		}
	}
	private val port get() = server.address.port

	@Before
	fun start() = server.start()

	@After
	fun stop() = server.stop(0)

	@Test
	fun formFieldsArePostedAsJson() {
		// linkedMapOf keeps insertion order, and the JSON body follows that order field for field.
		HttpHelper.request("http://127.0.0.1:$port/api/v1/passport/auth/register", linkedMapOf("email" to "a@b.c", "email_code" to "123456"), ignore)
		assertEquals("""POST /api/v1/passport/auth/register {"email":"a@b.c","email_code":"123456"}""", seen.poll(5, SECONDS))
	}

	@Test
	fun postWithABlockRunsItOnlyOnceThePanelAnswered() {
		val answered = CountDownLatch(1)
		ApiClient.post("http://127.0.0.1:$port/del?id=7", "{}") { answered.countDown() }
		assertTrue(answered.await(5, SECONDS))
		assertEquals("POST /del?id=7 {}", seen.poll(5, SECONDS))
		// Once the server is stopped the same call fails, and the block must then not run within
		// two seconds.
		stop()
		val refused = CountDownLatch(1)
		ApiClient.post("http://127.0.0.1:$port/del?id=7", "{}") { refused.countDown() }
		assertFalse(refused.await(2, SECONDS))
	}

	@Test
	fun panelCallsCarryTheSignedInAccountsAuthDataButSiteFetchesDoNot() {
		val activity = Robolectric.buildActivity(LoginActivity::class.java).get()
		WebBridge.activity = activity
		ApiClient.get("http://127.0.0.1:$port/info", ignore)
		assertEquals("GET /info ", seen.poll(5, SECONDS))
		activity.loginVo = LoginVo("Bearer t1", false, "tok", "a@b.c", "pw")
		ApiClient.get("http://127.0.0.1:$port/info", ignore)
		assertEquals("GET /info  auth=Bearer t1", seen.poll(5, SECONDS))
		ApiClient.fetchIcon("http://127.0.0.1:$port/favicon.ico", ignore)
		assertEquals("GET /favicon.ico ", seen.poll(5, SECONDS))
		WebBridge.activity = null
	}

	@Test
	fun pingGivesConnectMillisOrMinusOneWhenRefused() {
		// The port is kept from the live server; after stop nothing listens there, so ping gives
		// -1.
		assertTrue(ApiClient.ping(port, "127.0.0.1") in 0..3000)
		val closed = port
		stop()
		assertEquals(-1, ApiClient.ping(closed, "127.0.0.1"))
	}

	/**
	 * Closing the response frees the connection; failures are dropped.
	 */
	private val ignore = object : okhttp3.Callback {
		override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {}
		override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) = response.close()
	}
}
