/*
 * Holds three small listeners for the activity's dialogs. Two of them only close the dialog. The
 * third closes the update dialog and opens the version's address.
 */
package app.listeners

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.VersionVo

/** Kind 0: the update dialog closed; nothing more to do. */
class DismissListener(private val kind: Int) : DialogInterface.OnDismissListener {
    /**
     * Empty on purpose: closing the dialog needs no follow-up.
     */
    override fun onDismiss(dialog: DialogInterface?) {}
}

/** Kind 0: a dialog's close button. */
class PairClickListener(private val kind: Int, private val activity: MainActivity, private val dialog: Dialog) : View.OnClickListener {
    /**
     * The activity and kind are stored but not used; the click only closes the dialog.
     */
    override fun onClick(v: View?) = dialog.dismiss()
}

/** Mode 1: the update dialog's button opens the new version's page outside the app. */
class MultiClickListener(private val activity: MainActivity, private val dialog: Dialog, private val version: VersionVo, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            1 -> {
                // The dialog closes before the viewer starts, so it is not left open behind the
                // new screen.
                dialog.dismiss()
                // ACTION_VIEW lets the system choose an app for the address. Any mode other than 1
                // does nothing.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version.url)))
            }
        }
    }
}
