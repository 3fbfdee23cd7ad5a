// Stand-in for libbox's `CommandServer` and `CommandServerHandler`: the in-process endpoint that command clients
// reach (the engine uses a local socket). One server can run at a time; it serves the service set on it.
package io.nekohasekai.libbox

import java.io.IOException

interface CommandServerHandler {
    fun serviceReload()
}

/**
 * maxLines is ignored because no log is kept; libbox's server buffers up to that many log lines
 * for log clients.
 */
class CommandServer(internal val handler: CommandServerHandler, @Suppress("UNUSED_PARAMETER") maxLines: Int) {
    internal val clients = java.util.concurrent.CopyOnWriteArrayList<CommandClient>()
    @Volatile internal var service: BoxService? = null
        private set

    fun start() {
        synchronized(CommandServer) {
            if (running != null) throw IOException("listen command server: address already in use")
            running = this
        }
    }

    fun setService(service: BoxService?) {
        this.service = service
        if (service != null) clients.forEach { it.serviceReady(service) }
    }

    internal fun setClashMode(mode: String) {
        val service = service ?: throw IOException("service not ready")
        if (service.setClashMode(mode)) clients.forEach { it.modeUpdated(service.clashMode) }
    }

    fun close() {
        synchronized(CommandServer) { if (running === this) running = null }
        clients.forEach { it.disconnect() }
    }

    companion object {
        @Volatile internal var running: CommandServer? = null
    }
}
