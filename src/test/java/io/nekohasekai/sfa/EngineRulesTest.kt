/*
 * Checks the engine's config validation and the profile store. The first test accepts a config
 * with a urltest group, a local rule set and a rule that uses it. It then expects each broken
 * config to throw an error whose message contains the paired text. The second test stores two
 * profiles, reads them back in order and deletes them all.
 */
package io.nekohasekai.sfa

import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.ui.shared.deleteAllProfiles
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EngineRulesTest {
	@Test
	fun checkConfigAcceptsAWholeConfigAndRejectsBrokenOnes() {
		// Valid outbounds shared by several of the broken configs, so that each of those has just
		// one fault.
		val outbounds = """"outbounds":[{"type":"urltest","tag":"auto","outbounds":["a"]},{"type":"vless","tag":"a","server":"h","server_port":1},{"type":"direct","tag":"direct"}]"""
		Libbox.checkConfig("""{$outbounds,"route":{"rule_set":[{"tag":"geoip-cn","type":"local","path":"rules/geoip/cn.srs"}],
			"rules":[{"rule_set":["geoip-cn"],"outbound":"direct"}],"final":"auto"}}""")
		val broken = mapOf(
			"""{"outbounds":[}""" to "decode config",
			"""[]""" to "not a JSON object",
			"""{$outbounds,"routes":{}}""" to "unknown field \"routes\"",
			"""{"outbounds":[{"type":"warp","tag":"x"}]}""" to "unknown outbound type: warp",
			"""{"outbounds":[{"type":"direct","tag":"x"},{"type":"block","tag":"x"}]}""" to "duplicate outbound/endpoint tag: x",
			"""{$outbounds,"route":{"final":"proxy"}}""" to "default outbound not found: proxy",
			"""{$outbounds,"route":{"rules":[{"rule_set":"geosite-cn","outbound":"direct"}]}}""" to "rule-set not found: geosite-cn",
			"""{$outbounds,"route":{"rule_set":[{"tag":"r","type":"local"}]}}""" to "missing path")
		// A config that does not throw gives a null error, which fails the check just as a wrong
		// message does; the assertion text shows the config and the error.
		for ((config, reason) in broken) {
			val error = runCatching { Libbox.checkConfig(config) }.exceptionOrNull()
			assertTrue("$config -> $error", error?.message?.contains(reason) == true)
		}
	}

	@Test
	fun profilesRoundTripInOrderAndDeleteAllEmptiesTheList() = runBlocking {
		val first = ProfileManager.create(Profile(name = "a", userOrder = ProfileManager.nextOrder()))
		val second = ProfileManager.create(Profile(name = "b", userOrder = ProfileManager.nextOrder()).apply { typed.path = "/x/2.json" })
		assertEquals(listOf("a", "b"), ProfileManager.list().map { it.name })
		assertEquals("/x/2.json", ProfileManager.get(second.id)!!.typed.path)
		deleteAllProfiles()
		assertEquals(emptyList<Profile>(), ProfileManager.list())
		assertNull(ProfileManager.get(first.id))
		// File ids keep counting after the list is emptied: the next one is one past the last
		// profile created.
		assertEquals(second.id + 1, ProfileManager.nextFileID())
	}
}
