/*
 * Tests ProxyConfigMerger.mergeConfigs. Outbounds from the subscription and from the extra
 * subscriptions are filtered, kept once per tag and appended after the template's own outbounds.
 * Their tags fill both selector groups, and some TLS and transport fields are rewritten. Input
 * without usable outbounds comes back as it was given.
 */
package app.util

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ProxyConfigMergerTest {
	/**
	 * The template supplies a selector and a urltest group, both with empty lists, plus a direct
	 * outbound.
	 */
	private val template = """{"outbounds":[{"tag":"节点选择","type":"selector","outbounds":[]},
		{"tag":"自动选择","type":"urltest","outbounds":[]},{"tag":"direct","type":"direct"}]}"""

	/**
	 * Builds a vless outbound as JSON, with extra spliced in after server_port.
	 */
	private fun outbound(tag: String, server: String = "a.example", port: Int = 443, extra: String = "") =
		"""{"tag":"$tag","type":"vless","server":"$server","server_port":$port$extra}"""

	/**
	 * Gson reads numbers as Double, which is why the asserts below compare with 0.0.
	 */
	@Suppress("UNCHECKED_CAST")
	private fun merge(outbounds: List<String>, extra: String = "[]"): Map<String, Any?> =
		Gson().fromJson(ProxyConfigMerger.mergeConfigs("""{"outbounds":[${outbounds.joinToString(",")}]}""", template, extra), Map::class.java) as Map<String, Any?>

	@Suppress("UNCHECKED_CAST")
	@Test
	fun keepsUsableServersOnceAndFillsBothSelectors() {
		// The inputs are a first HK with TLS and a ws transport, a second HK on another server, a
		// traffic-remaining info entry, a blank server, port 0, an outbound with no server, and JP
		// with utls turned off.
		val merged = merge(listOf(
			outbound("HK", extra = ""","tls":{"alpn":["h2"]},"transport":{"type":"ws","max_early_data":2048}"""),
			outbound("HK", server = "b.example"),
			outbound("剩余流量：10G"),
			outbound("blank", server = " "),
			outbound("zero", port = 0),
			"""{"tag":"nohost","type":"vmess"}""",
			outbound("JP", extra = ""","tls":{"enabled":true,"utls":{"enabled":false}}""")))
		val outbounds = merged["outbounds"] as List<Map<String, Any?>>
		// Only the first HK and JP are kept: a repeated tag keeps its first entry, while info
		// tags, blank servers, port 0 and a missing server are all dropped.
		assertEquals(listOf("节点选择", "自动选择", "direct", "HK", "JP"), outbounds.map { it["tag"] })
		assertEquals(listOf("HK", "JP"), outbounds[0]["outbounds"])
		assertEquals(listOf("HK", "JP"), outbounds[1]["outbounds"])
		val hk = outbounds[3]
		assertEquals("a.example", hk["server"])
		// max_early_data 2048 is reset to 0.
		assertEquals(0.0, (hk["transport"] as Map<*, *>)["max_early_data"])
		val hkTls = hk["tls"] as Map<*, *>
		// An existing alpn list is replaced with h3, h2 and http/1.1.
		assertEquals(listOf("h3", "h2", "http/1.1"), hkTls["alpn"])
		// A TLS block without utls gets utls turned on with the chrome fingerprint.
		assertEquals(mapOf("enabled" to true, "fingerprint" to "chrome"), hkTls["utls"])
		val jpTls = outbounds[4]["tls"] as Map<*, *>
		// JP had no alpn and is given none.
		assertFalse(jpTls.containsKey("alpn"))
		// An explicit utls with enabled false is left as it was.
		assertEquals(mapOf("enabled" to false), jpTls["utls"])
	}

	@Suppress("UNCHECKED_CAST")
	@Test
	fun appendsExtraSubscriptionsAndReturnsContentOnBadInput() {
		// extra is a JSON array of whole config strings.
		val extra = Gson().toJson(listOf("""{"outbounds":[${outbound("US")}]}"""))
		val merged = merge(listOf(outbound("HK")), extra)
		// US from the extra subscription follows HK in the selector.
		assertEquals(listOf("HK", "US"), (merged["outbounds"] as List<Map<String, Any?>>)[0]["outbounds"])
		// Text that is not JSON comes back unchanged, and so does a config with no outbounds.
		assertEquals("not json", ProxyConfigMerger.mergeConfigs("not json", template, "[]"))
		assertEquals("{}", ProxyConfigMerger.mergeConfigs("{}", template, "[]"))
	}
}
