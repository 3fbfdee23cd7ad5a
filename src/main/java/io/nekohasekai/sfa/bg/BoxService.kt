/*
 * Runs the engine as a foreground service. start launches it, and onStartCommand moves status from
 * Stopped to Starting, registers the close receiver and shows the notification. It then starts the
 * command server off the main thread and builds the engine from the selected profile's config
 * file. stop sends an in-package broadcast that the receiver turns into stopService, which closes
 * the engine and the server and ends the service. Every start failure goes through stopAndAlert,
 * which tears everything down and tells each bound callback.
 */
package io.nekohasekai.sfa.bg

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.xb.xboardnext.R
import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.constant.Action
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import java.io.File
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import io.nekohasekai.libbox.BoxService as LibboxService

/** The service that runs the selected profile's config in the engine and serves its command clients. */
@OptIn(DelicateCoroutinesApi::class)
class BoxService : Service(), CommandServerHandler {

    companion object {
        fun start() {
            val intent = Intent(Application.application, BoxService::class.java)
            // startForegroundService requires the service to call startForeground soon after it
            // starts, which onStartCommand does through notification.show before any slow work.
            ContextCompat.startForegroundService(Application.application, intent)
        }

        fun stop() {
            // Aiming at the app's own package lets the non-exported receiver get the broadcast.
            // With no service running, nothing receives it.
            Application.application.sendBroadcast(
                Intent(Action.SERVICE_CLOSE).setPackage(Application.application.packageName)
            )
        }
    }

    inner class LocalBinder : Binder() {
        /**
         * Clients bound in this process reach the service object itself through this binder.
         */
        val service get() = this@BoxService
    }

    /**
     * Set with value on the main thread and with postValue from IO threads; observers always get
     * changes on the main thread.
     */
    val status = MutableLiveData(Status.Stopped)
    /**
     * ServiceConnection adds and removes entries here, and each entry gets every alert.
     */
    val callbacks = mutableSetOf<ServiceConnection.Callback>()
    private val binder = LocalBinder()
    private val notification = ServiceNotification(this)
    private var boxService: LibboxService? = null
    private var commandServer: CommandServer? = null
    /**
     * Stays empty until a start has read a profile, so the first Starting notification has an
     * empty title.
     */
    private var lastProfileName = ""
    private var receiverRegistered = false
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Action.SERVICE_CLOSE) stopService()
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A second start while the service is starting, running or stopping does nothing.
        if (status.value != Status.Stopped) return START_NOT_STICKY
        status.value = Status.Starting
        // The flag keeps the receiver from being registered twice; unregisterReceiverIfNeeded uses
        // it too, since unregistering twice would throw.
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(this, receiver, IntentFilter(Action.SERVICE_CLOSE), ContextCompat.RECEIVER_NOT_EXPORTED)
            receiverRegistered = true
        }
        notification.show(lastProfileName, R.string.service_status_starting)
        // The command server and the config file are handled on an IO thread, so the main thread
        // never waits on them.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                commandServer = CommandServer(this@BoxService, 300).apply { start() }
            } catch (e: Exception) {
                // Without a command server the engine is never started.
                stopAndAlert(Alert.StartCommandServer, e.message)
                return@launch
            }
            startService()
        }
        return START_NOT_STICKY
    }

    private suspend fun startService() {
        try {
            val profile = ProfileManager.get(Settings.selectedProfile)
            val content = profile?.let { File(it.typed.path).readText() }
            // A missing profile or a blank config ends in the StartService alert with no message.
            // A file read error reaches the same alert through the outer catch, with the
            // exception's message.
            if (content.isNullOrBlank()) {
                stopAndAlert(Alert.StartService, null)
                return
            }
            // profile is non-null here, because a null profile leaves content null and returns
            // above.
            lastProfileName = profile.name
            val newService = try {
                // A config the engine rejects raises CreateService instead of StartService.
                Libbox.newService(content)
            } catch (e: Exception) {
                stopAndAlert(Alert.CreateService, e.message)
                return
            }
            // The engine is started before it is stored and handed to the command server, so
            // clients never get one that hasn't started.
            newService.start()
            boxService = newService
            commandServer?.setService(newService)
            // postValue is needed because this runs on an IO thread, and setting value there would
            // throw.
            status.postValue(Status.Started)
            withContext(Dispatchers.Main) { notification.show(lastProfileName, R.string.service_status_started) }
        } catch (e: Exception) {
            stopAndAlert(Alert.StartService, e.message)
        }
    }

    /** Called by the command server: the service restarts with the selected profile's config, read afresh. */
    override fun serviceReload() {
        // Clients see Starting while the old engine closes and a new one is built from the file as
        // it reads now.
        status.postValue(Status.Starting)
        boxService?.close()
        commandServer?.setService(null)
        boxService = null
        // runBlocking holds the command server's calling thread until the new engine has started
        // or failed.
        runBlocking { startService() }
    }

    private fun stopService() {
        // Only a running service stops this way, so a close broadcast sent during Starting is
        // ignored.
        if (status.value != Status.Started) return
        status.value = Status.Stopping
        unregisterReceiverIfNeeded()
        notification.close()
        GlobalScope.launch(Dispatchers.IO) {
            // Closing happens on IO, and Stopped and stopSelf follow on the main thread only after
            // the engine and server are both closed.
            closeEngine()
            withContext(Dispatchers.Main) {
                status.value = Status.Stopped
                stopSelf()
            }
        }
    }

    private fun closeEngine() {
        // The engine is detached from the server before the server closes. Every step is
        // null-checked, so a second closeEngine call does nothing.
        boxService?.close()
        commandServer?.setService(null)
        boxService = null
        commandServer?.close()
        commandServer = null
    }

    /**
     * Runs on an IO thread after a failed start. The engine side closes there, while the receiver,
     * notification, alerts and Stopped are handled on the main thread, where status.value may be
     * set.
     */
    private suspend fun stopAndAlert(type: Alert, message: String?) {
        closeEngine()
        withContext(Dispatchers.Main) {
            unregisterReceiverIfNeeded()
            notification.close()
            // Callbacks are alerted before status turns Stopped, so a client learns the reason
            // before it sees the status change.
            callbacks.forEach { it.onServiceAlert(type, message) }
            status.value = Status.Stopped
            stopSelf()
        }
    }

    private fun unregisterReceiverIfNeeded() {
        if (receiverRegistered) {
            unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }

    /**
     * Runs even when the system destroys the service without stopService, so the receiver and the
     * engine are released here as well.
     */
    override fun onDestroy() {
        unregisterReceiverIfNeeded()
        // the engine lives in this process: nothing else would free its command server
        closeEngine()
        super.onDestroy()
    }
}
