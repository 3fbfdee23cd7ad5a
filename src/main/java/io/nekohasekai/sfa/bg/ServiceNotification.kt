/*
 * Shows the service's ongoing foreground notification and removes it. show creates the
 * low-importance channel on Android 8 and later; recreating an existing channel does no harm. It
 * then posts the profile name as title and the given status text, and a tap opens the app's launch
 * screen.
 */
package io.nekohasekai.sfa.bg

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.xb.xboardnext.R
import io.nekohasekai.sfa.Application

/** The service's foreground notification. */
class ServiceNotification(private val service: Service) {
    companion object {
        private const val notificationId = 1
        private const val notificationChannel = "service"
        /**
         * FLAG_IMMUTABLE exists from API 23 and newer Android requires a mutability flag; older
         * versions get 0.
         */
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0

        fun checkPermission(): Boolean {
            // Before Android 13 there is no runtime notification permission, so the check counts
            // as granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
            return Application.notificationManager.areNotificationsEnabled()
        }
    }

    fun show(profileName: String, contentTextId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Application.notificationManager.createNotificationChannel(
                NotificationChannel(notificationChannel, service.getString(R.string.service_notification_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val builder = NotificationCompat.Builder(service, notificationChannel)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(profileName)
            .setContentText(service.getString(contentTextId))
            .setOngoing(true)
        service.packageManager.getLaunchIntentForPackage(service.packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(service, 0, it, flags))
        }
        // Reusing id 1 replaces the shown notification in place, which is how Starting turns into
        // Started.
        service.startForeground(notificationId, builder.build())
    }

    fun close() {
        // STOP_FOREGROUND_REMOVE also takes the notification down, while the service keeps running
        // until stopSelf.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }
}
