/*
 * Builds an error dialog without showing it. The message falls back to toString when the exception
 * has no localized message, and OK only dismisses.
 */
package io.nekohasekai.sfa.ktx

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.xb.xboardnext.R

fun errorDialogBuilder(context: Context, exception: Throwable): MaterialAlertDialogBuilder =
    MaterialAlertDialogBuilder(context)
        .setTitle(R.string.error_title)
        .setMessage(exception.localizedMessage ?: exception.toString())
        .setPositiveButton(android.R.string.ok, null)
