package com.xb.xboardnext.web

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

class ApiClientTest {
	private val seen = LinkedBlockingQueue<String>()
	private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
		createContext("/") { ex ->
			seen.add("${ex.requestMethod} ${ex.requestURI} ${ex.requestBody.readBytes().decodeToString()}")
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
		HttpHelper.request("http://127.0.0.1:$port/api/v1/passport/auth/register", linkedMapOf("email" to "a@b.c", "email_code" to "123456"), ignore)
		assertEquals("""POST /api/v1/passport/auth/register {"email":"a@b.c","email_code":"123456"}""", seen.poll(5, SECONDS))
	}

	@Test
	fun postWithABlockRunsItOnlyOnceThePanelAnswered() {
		val answered = CountDownLatch(1)
		ApiClient.post("http://127.0.0.1:$port/del?id=7", "{}") { answered.countDown() }
		assertTrue(answered.await(5, SECONDS))
		assertEquals("POST /del?id=7 {}", seen.poll(5, SECONDS))
		stop()
		val refused = CountDownLatch(1)
		ApiClient.post("http://127.0.0.1:$port/del?id=7", "{}") { refused.countDown() }
		assertFalse(refused.await(2, SECONDS))
	}

	@Test
	fun pingGivesConnectMillisOrMinusOneWhenRefused() {
		assertTrue(ApiClient.ping(port, "127.0.0.1") in 0..3000)
		val closed = port
		stop()
		assertEquals(-1, ApiClient.ping(closed, "127.0.0.1"))
	}

	private val ignore = object : okhttp3.Callback {
		override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {}
		override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) = response.close()
	}
}
