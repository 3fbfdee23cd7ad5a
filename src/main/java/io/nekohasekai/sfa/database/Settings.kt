/*
 * Stores app settings in the private "settings" SharedPreferences, and each property reads or
 * writes its own key directly.
 */
package io.nekohasekai.sfa.database

import android.content.Context
import io.nekohasekai.sfa.Application

object Settings {
    /**
     * This is a getter, so Application.application must already be set when a property is first
     * used.
     */
    private val preferences get() = Application.application.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** Id of the profile the service runs; -1 when none is chosen. */
    var selectedProfile: Long
        get() = preferences.getLong("selected_profile", -1L)
        set(value) = preferences.edit().putLong("selected_profile", value).apply()
}
