/*
 * Binds to BoxService within this process and relays its status and alerts to one callback. When
 * the service connects, the callback joins the service's set and status is observed forever, which
 * reports the current status at once. disconnect or a lost service removes both, so neither
 * outlives the binding.
 */
package io.nekohasekai.sfa.bg

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.Observer
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status

/** Binds to `BoxService` and hands its status and alerts to the callback. */
class ServiceConnection(private val context: Context, private val callback: Callback) : android.content.ServiceConnection {

    interface Callback {
        fun onServiceStatusChanged(status: Status)
        fun onServiceAlert(type: Alert, message: String?)
    }

    private var service: BoxService? = null
    private val observer = Observer<Status> { callback.onServiceStatusChanged(it) }

    fun connect() {
        context.bindService(Intent(context, BoxService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect() {
        detach()
        // runCatching absorbs the exception thrown when unbinding a connection that was never
        // bound, so disconnect is harmless at any time.
        runCatching { context.unbindService(this) }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // A binder that isn't this service's LocalBinder leaves the connection unattached.
        val service = (binder as? BoxService.LocalBinder)?.service ?: return
        this.service = service
        service.callbacks.add(callback)
        service.status.observeForever(observer)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        detach()
    }

    private fun detach() {
        service?.apply {
            callbacks.remove(callback)
            status.removeObserver(observer)
        }
        service = null
    }
}
