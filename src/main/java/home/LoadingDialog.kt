/*
 * Sets the dialog_loading view at construction, in the caller's theme, so the dialog is ready to
 * show at once.
 */
package home

import android.app.Dialog
import android.content.Context
import com.xb.xboardnext.R

/** The start screen's splash: a full-screen dialog with the animated bars (dialog_loading). */
class LoadingDialog(context: Context, theme: Int) : Dialog(context, theme) {
    init {
        setContentView(R.layout.dialog_loading)
    }
}
