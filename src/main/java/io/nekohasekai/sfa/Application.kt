/*
 * Stores the running Application in a static field during attachBaseContext, so code without a
 * Context can reach it and the NotificationManager. Reading application before then throws.
 */
package io.nekohasekai.sfa

import android.app.NotificationManager
import android.content.Context

class Application : android.app.Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        application = this
    }

    companion object {
        lateinit var application: Application
        val notificationManager: NotificationManager
            get() = application.getSystemService(NotificationManager::class.java)!!
    }
}
