/*
 * Tells whether this context's app holds the given permission at the moment of the call.
 */
package io.nekohasekai.sfa.ktx

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
