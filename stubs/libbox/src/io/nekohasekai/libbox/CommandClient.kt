// Stand-in for libbox's `CommandClient`, `CommandClientHandler` and `CommandClientOptions`: a client of the running
// `CommandServer`. A status client gets a `StatusMessage` at once and then each interval; a clash mode client gets
// the mode list and current mode once a service runs, then each mode change. Made by `newStandaloneCommandClient`
// (no handler), it sends one-shot commands: set the mode, test a group, reload the service.
package io.nekohasekai.libbox

import java.io.IOException
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

interface CommandClientHandler {
    fun connected()
    fun disconnected(message: String?)
    fun writeStatus(message: StatusMessage)
    fun initializeClashMode(modeList: List<String>, currentMode: String)
    fun updateClashMode(newMode: String)
}

class CommandClientOptions {
    var command = 0
    /** Nanoseconds, as the engine takes it. */
    var statusInterval = 1_000_000_000L
}

class CommandClient(private val handler: CommandClientHandler?, private val options: CommandClientOptions) {
    @Volatile private var server: CommandServer? = null
    private var timer: Timer? = null
    private var modeSent = false

    private fun server() = CommandServer.running ?: throw IOException("connect command server: no such file or directory")

    fun connect() {
        val server = server()
        this.server = server
        server.clients.add(this)
        handler!!.connected()
        // Only status and clash mode commands are served; others, such as libbox's log and group
        // commands, get connected() and then nothing.
        when (options.command) {
            Libbox.CommandStatus -> {
                var last = longArrayOf(0, 0)
                val seconds = options.statusInterval / 1e9
                timer = fixedRateTimer(daemon = true, period = options.statusInterval / 1_000_000) {
                    val service = server.service?.takeIf { it.running }
                    val now = longArrayOf(service?.uplinkTotal?.get() ?: 0, service?.downlinkTotal?.get() ?: 0)
                    handler.writeStatus(StatusMessage(service != null, ((now[0] - last[0]) / seconds).toLong(),
                        ((now[1] - last[1]) / seconds).toLong(), now[0], now[1]))
                    last = now
                }
            }
            Libbox.CommandClashMode -> server.service?.let { serviceReady(it) }
        }
    }

    @Synchronized
    internal fun serviceReady(service: BoxService) {
        if (options.command != Libbox.CommandClashMode || modeSent) return
        modeSent = true
        handler?.initializeClashMode(service.modeList, service.clashMode)
    }

    internal fun modeUpdated(mode: String) {
        if (options.command == Libbox.CommandClashMode && modeSent) handler?.updateClashMode(mode)
    }

    fun disconnect() {
        val server = server ?: return
        this.server = null
        server.clients.remove(this)
        timer?.cancel()
        handler?.disconnected(null)
    }

    fun setClashMode(mode: String) = server().setClashMode(mode)

    /**
     * Only checks that the group exists; libbox's command makes the engine test the group's
     * outbounds, which never happens here.
     */
    fun urlTest(groupTag: String) {
        val service = server().service ?: throw IOException("service not ready")
        if (!service.isGroup(groupTag)) throw IOException("outbound group not found: $groupTag")
    }

    fun serviceReload() = server().handler.serviceReload()
}
