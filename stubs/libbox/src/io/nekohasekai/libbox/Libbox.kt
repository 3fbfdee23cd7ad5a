// Stand-in for the native proxy engine's entry points (`io.nekohasekai.libbox.Libbox`): only the members the app
// calls, done in plain code. It parses and checks configs and keeps the engine's state (mode list, current mode,
// counters); it proxies no traffic and builds no VPN device.
package io.nekohasekai.libbox

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.Strictness
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.StringReader
import java.util.Locale

object Libbox {
    const val CommandStatus = 1
    const val CommandClashMode = 2

    private val topLevelKeys = setOf("log", "dns", "ntp", "certificate", "endpoints", "inbounds", "outbounds", "route", "experimental", "services")
    private val outboundTypes = setOf("direct", "block", "dns", "selector", "urltest", "socks", "http", "shadowsocks", "vmess",
        "trojan", "wireguard", "hysteria", "hysteria2", "vless", "shadowtls", "tuic", "anytls", "tor", "ssh")

    /** Throws when the config is not valid JSON or names something it does not define. */
    fun checkConfig(configContent: String) {
        // Only JSON syntax, the top-level keys, the outbounds and the route are checked here.
        // sing-box's own check decodes every section strictly, so an unknown inbound type, or an
        // unknown field inside an outbound, passes this stub but is rejected by the engine.
        parse(configContent)
    }

    internal fun parse(configContent: String): JsonObject {
        val reader = JsonReader(StringReader(configContent)).apply { strictness = Strictness.STRICT }
        val root = try {
            JsonParser.parseReader(reader).also { if (reader.peek() != JsonToken.END_DOCUMENT) error("trailing data") }
        } catch (e: Exception) {
            error("decode config: ${e.message}")
        }
        if (!root.isJsonObject) error("decode config: not a JSON object")
        val options = root.asJsonObject
        options.keySet().firstOrNull { it !in topLevelKeys }?.let { error("json: unknown field \"$it\"") }
        val outbounds = objects(options, "outbounds")
        val tags = mutableSetOf<String>()
        for (outbound in outbounds) {
            val type = outbound.str("type")
            if (type !in outboundTypes) error("unknown outbound type: $type")
            if (!tags.add(outbound.str("tag"))) error("duplicate outbound/endpoint tag: ${outbound.str("tag")}")
        }
        for (group in outbounds.filter { it.str("type") == "selector" || it.str("type") == "urltest" }) {
            val members = group.getAsJsonArray("outbounds")?.map { it.asString }.orEmpty()
            if (members.isEmpty()) error("outbound/${group.str("type")}[${group.str("tag")}]: missing tags")
            members.firstOrNull { it !in tags }?.let { error("outbound/${group.str("type")}[${group.str("tag")}]: outbound not found: $it") }
            if (group.has("default") && group.str("default") !in members) error("default outbound not found: ${group.str("default")}")
        }
        val route = options.getAsJsonObject("route") ?: JsonObject()
        if (route.has("final") && route.str("final") !in tags) error("default outbound not found: ${route.str("final")}")
        val ruleSets = objects(route, "rule_set").map {
            if (it.str("type") == "local" && it.str("path").isEmpty()) error("rule-set[${it.str("tag")}]: missing path")
            if (it.str("type") == "remote" && it.str("url").isEmpty()) error("rule-set[${it.str("tag")}]: missing url")
            it.str("tag")
        }.toSet()
        objects(route, "rules").forEachIndexed { i, rule ->
            if (rule.has("outbound") && rule.str("outbound") !in tags) error("route rule[$i]: outbound not found: ${rule.str("outbound")}")
            names(rule.get("rule_set")).firstOrNull { it !in ruleSets }?.let { error("route rule[$i]: rule-set not found: $it") }
        }
        return options
    }

    /** The modes the rules name (route and DNS rules, nested ones too), with the default mode first when absent. */
    internal fun modeList(options: JsonObject): List<String> {
        val modes = mutableListOf<String>()
        fun collect(rules: List<JsonObject>) {
            for (rule in rules) {
                if (rule.has("clash_mode")) modes.add(rule.str("clash_mode"))
                collect(objects(rule, "rules"))
            }
        }
        collect(objects(options.getAsJsonObject("route") ?: JsonObject(), "rules"))
        collect(objects(options.getAsJsonObject("dns") ?: JsonObject(), "rules"))
        val list = modes.filter { it.isNotEmpty() }.distinct()
        val default = defaultMode(options)
        return if (default in list) list else listOf(default) + list
    }

    internal fun defaultMode(options: JsonObject): String =
        options.getAsJsonObject("experimental")?.getAsJsonObject("clash_api")?.str("default_mode")?.ifEmpty { null } ?: "Rule"

    private fun objects(parent: JsonObject, key: String): List<JsonObject> =
        (parent.get(key) as? JsonArray)?.map { it as? JsonObject ?: error("$key: not an object: $it") }.orEmpty()

    private fun names(element: JsonElement?): List<String> = when (element) {
        null -> emptyList()
        is JsonArray -> element.map { it.asString }
        else -> listOf(element.asString)
    }

    internal fun JsonObject.str(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    /** Sizes in steps of 1024, one decimal below 10: 0 B, 1.0 KB, 1.5 MB, 12 GB. */
    fun formatBytes(length: Long): String {
        if (length < 10) return "$length B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB")
        val exp = (Math.log(length.toDouble()) / Math.log(1024.0)).toInt()
        val value = Math.floor(length / Math.pow(1024.0, exp.toDouble()) * 10 + 0.5) / 10
        return String.format(Locale.ROOT, if (value < 10) "%.1f %s" else "%.0f %s", value, units[exp])
    }

    fun newService(configContent: String): BoxService = BoxService(parse(configContent))

    fun newStandaloneCommandClient(): CommandClient = CommandClient(null, CommandClientOptions())
}
