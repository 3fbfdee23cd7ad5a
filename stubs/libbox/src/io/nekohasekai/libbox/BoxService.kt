// Stand-in for libbox's `BoxService`: one engine instance made from a checked config. It holds the clash mode
// list the config allows, the current mode, and its traffic counters; it proxies nothing, so they stay at zero.
package io.nekohasekai.libbox

import com.google.gson.JsonObject
import io.nekohasekai.libbox.Libbox.str
import java.util.concurrent.atomic.AtomicLong

class BoxService internal constructor(private val options: JsonObject) {
    internal val modeList = Libbox.modeList(options)
    @Volatile internal var clashMode = Libbox.defaultMode(options)
    internal val uplinkTotal = AtomicLong()
    internal val downlinkTotal = AtomicLong()
    @Volatile private var state = 0 // 0 new, 1 started, 2 closed

    fun start() {
        check(state == 0) { "service already started or closed" }
        state = 1
    }

    fun close() {
        state = 2
    }

    internal val running get() = state == 1

    /** Like the engine: a mode outside the list is matched ignoring case, else ignored. */
    internal fun setClashMode(mode: String): Boolean {
        clashMode = modeList.firstOrNull { it == mode } ?: modeList.firstOrNull { it.equals(mode, true) } ?: return false
        return true
    }

    internal fun isGroup(tag: String) = options.getAsJsonArray("outbounds")?.any {
        val outbound = it.asJsonObject
        outbound.str("tag") == tag && (outbound.str("type") == "selector" || outbound.str("type") == "urltest")
    } == true
}
