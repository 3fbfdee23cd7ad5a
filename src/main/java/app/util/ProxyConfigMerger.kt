/*
 * Merges proxy outbounds from a base config and extra node configs into a template config. The
 * base outbounds, with the nodes' outbounds appended, are filtered, patched in place and
 * deduplicated by tag. The kept tags are then added to the template's selector groups, and the
 * kept outbounds are appended to its outbounds. The result is the template as JSON, or the base
 * content unchanged if anything fails.
 */
package app.util

import com.xb.xboardnext.web.JsonHelper

object ProxyConfigMerger {
	@Suppress("UNCHECKED_CAST")
	fun mergeConfigs(
		content: String, temp: String, outboundsJson: String
	): String {
		return try {
			val originData =
				JsonHelper.gson.fromJson(content, Map::class.java) as MutableMap<String, Any?>
			val tempData =
				JsonHelper.gson.fromJson(temp, Map::class.java) as MutableMap<String, Any?>

			// A missing outbounds key casts null to a non-null list and throws, which ends in the
			// fallback.
			val originalOutbounds = originData["outbounds"] as MutableList<MutableMap<String, Any>>
			val tempOutbounds = tempData["outbounds"] as MutableList<MutableMap<String, Any>>

			// outboundsJson 是 JSON 字符串列表，每个元素形如 {"outbounds": [...]}
			if (outboundsJson.contains("outbounds")) {
				val nodes = JsonHelper.parseList(
					String::class.java, outboundsJson
				)
				// Node outbounds join the base list, so they pass through the same filters below.
				nodes.forEach { nodeJsonString ->
					var node =
						JsonHelper.gson.fromJson(nodeJsonString, Map::class.java) as MutableMap<String, Any>
					val outbounds = node["outbounds"] as MutableList<MutableMap<String, Any>>
					originalOutbounds.addAll(outbounds)
				}
			}

			val tagList = mutableListOf<String>()
			val servers = mutableListOf<MutableMap<String, Any>>()

			val originalIterator = originalOutbounds.iterator()
			while (originalIterator.hasNext()) {
				val originalOutboundMap = originalIterator.next()
				val tag = originalOutboundMap["tag"] as String
				if (tag.contains("剩余流量") || tag.contains(
						"重置剩余"
					) || tag.contains("套餐到期") || tag == "自动选择"
				) {
					continue
				}

				if (!originalOutboundMap.containsKey("server") || !originalOutboundMap.containsKey(
						"server_port"
					)
				) {
					continue
				}

				val server = originalOutboundMap["server"] as String
				// Gson reads JSON numbers as Double, hence the Number conversion, so 443.0 becomes
				// 443.
				val port = (originalOutboundMap["server_port"] as Number).toInt()
				if (server.isBlank() || port <= 0) {
					continue
				}

				if (originalOutboundMap.containsKey("transport")) {
					val transportMap =
						originalOutboundMap["transport"] as MutableMap<String, Any>
					transportMap["max_early_data"] = 0
				}
				if (originalOutboundMap.containsKey("tls")) {
					val tlsMap = originalOutboundMap["tls"] as MutableMap<String, Any>
					if (tlsMap.containsKey("alpn")) {
						// ALPN is only overwritten where the config already sets one.
						tlsMap["alpn"] = listOf("h3", "h2", "http/1.1")
					}
					if (originalOutboundMap["type"].toString() == "vless" || originalOutboundMap["type"].toString() == "vmess") {
						// uTLS with a chrome fingerprint is added only to vless or vmess outbounds
						// that have tls but no utls.
						if (!tlsMap.containsKey("utls")) {
							tlsMap["utls"] = buildMap {
								put("enabled", true)
								put("fingerprint", "chrome")
							}
						}
					}
				}

				// The first outbound with a given tag wins, and later ones with the same tag are
				// dropped.
				if (!tagList.contains(tag)) {
					tagList.add(tag)
					servers.add(originalOutboundMap)
				}
			}

			// 过滤掉 tagList 中的某些标签
			val tagCount = tagList.size
			var index1 = 0
			while (index1 < tagCount) {
				val tag = tagList[index1]
				index1++
				if (tag.contains("剩余流量") || tag.contains("重置剩余") || tag.contains(
						"套餐到期"
					)
				) {
					tagList.remove(tag)
				}
			}

			val tempIterator = tempOutbounds.iterator()
			while (tempIterator.hasNext()) {
				val tempOutboundMap = tempIterator.next()
				val tag = tempOutboundMap["tag"] as String
				// Only these two groups get every kept tag, in first-seen order.
				if (tag == "自动选择" || tag == "节点选择") {
					val outbounds = tempOutboundMap["outbounds"] as MutableList<String>
					outbounds.addAll(tagList)
				}
			}

			tempOutbounds.addAll(servers)
			JsonHelper.gson.toJson(tempData)
		} catch (e: Exception) {
			// Any parse or cast failure returns the base content untouched.
			content
		}
	}
}
