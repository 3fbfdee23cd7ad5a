/*
 * Connects to the running service's command channel for either status updates or the Clash mode,
 * forwarding every event to a Handler. connect works on the given scope and stores the client only
 * once a connection succeeds; disconnect closes the client and forgets it.
 */
package io.nekohasekai.sfa.utils

import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StatusMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import io.nekohasekai.libbox.CommandClient as LibboxCommandClient

/** A command client of the running service; `connect` retries while the service is still starting. */
class CommandClient(
    private val scope: CoroutineScope,
    private val connectionType: ConnectionType,
    private val handler: Handler,
) {
    enum class ConnectionType { Status, ClashMode }

    /**
     * Every method has an empty default, so implementers override only the events they need.
     */
    interface Handler {
        fun onConnected() {}
        fun onDisconnected() {}
        fun updateStatus(status: StatusMessage) {}
        fun initializeClashMode(modeList: List<String>, currentMode: String) {}
        fun updateClashMode(newMode: String) {}
    }

    private var commandClient: LibboxCommandClient? = null

    /**
     * Adapts the libbox callbacks to Handler; the disconnect message is dropped.
     */
    private val clientHandler = object : CommandClientHandler {
        override fun connected() = handler.onConnected()
        override fun disconnected(message: String?) = handler.onDisconnected()
        override fun writeStatus(message: StatusMessage) = handler.updateStatus(message)
        override fun initializeClashMode(modeList: List<String>, currentMode: String) =
            handler.initializeClashMode(modeList, currentMode)
        override fun updateClashMode(newMode: String) = handler.updateClashMode(newMode)
    }

    fun connect() {
        // Closes any earlier client so that at most one stays stored.
        disconnect()
        val options = CommandClientOptions()
        options.command = when (connectionType) {
            ConnectionType.Status -> Libbox.CommandStatus
            ConnectionType.ClashMode -> Libbox.CommandClashMode
        }
        options.statusInterval = 2L * 1000 * 1000 * 1000
        val commandClient = LibboxCommandClient(clientHandler, options)
        scope.launch(Dispatchers.IO) {
            for (i in 1..10) {
                // The waits grow from 150 ms to 600 ms, 3.75 s in total across all ten tries.
                delay(100 + i.toLong() * 50)
                try {
                    commandClient.connect()
                } catch (ignored: Exception) {
                    // A failed attempt just moves on to the next, longer delay.
                    continue
                }
                // If the scope was cancelled while connecting, the new connection is closed
                // instead of kept.
                if (!isActive) {
                    runCatching { commandClient.disconnect() }
                    return@launch
                }
                this@CommandClient.commandClient = commandClient
                return@launch
            }
            // All ten attempts failed, so the client is closed and nothing is stored.
            runCatching { commandClient.disconnect() }
        }
    }

    fun disconnect() {
        // runCatching swallows any error raised while closing.
        commandClient?.apply { runCatching { disconnect() } }
        commandClient = null
    }
}
