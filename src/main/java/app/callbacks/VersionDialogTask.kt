/*
 * Runnable that acts on a version check result held in shared Ref cells. When versionRef is false,
 * it shows a plain notice with the remark, but only if notifyOnly is set. When versionRef is true,
 * it shows a non-cancelable custom update dialog titled with the new version, wires the update and
 * close buttons, and lists each remark line as its own text view. The Ref cells are read only when
 * run is called, so the caller must fill them before posting the task.
 */
package app.callbacks

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.listeners.DismissListener
import app.listeners.MultiClickListener
import app.listeners.PairClickListener
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.VersionVo
import kotlin.jvm.internal.Ref

class VersionDialogTask(
    private val versionRef: Ref.BooleanRef,
    private val notifyOnly: Boolean,
    private val fragment: MyFragment,
    private val versionVoRef: Ref.ObjectRef<VersionVo?>
) : Runnable {

    override fun run() {
        if (!versionRef.element) {
            if (notifyOnly) {
                val activity = (fragment.activity as MainActivity?)!!
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.update_notice_title)
                builder.setMessage(versionVoRef.element!!.remark)
                builder.setPositiveButton(R.string.update_ok, null)
                builder.show()
            }
            return
        }

        // Returns without showing anything when the fragment is detached.
        val activity = fragment.activity as MainActivity? ?: return

        val versionVo = versionVoRef.element!!

        // The flag is set as soon as the update branch goes ahead, before the dialog is built or
        // shown.
        activity.updateDialogShown = true

        val builder = AlertDialog.Builder(activity)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_layout, null)
        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.show()

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Back key and outside touches cannot cancel the dialog, so it only goes away through an
        // explicit dismiss.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnDismissListener(DismissListener(0))

        val remarkLayout = dialogView.findViewById<LinearLayout>(R.id.idRemark)
        val versionTitle = dialogView.findViewById<TextView>(R.id.update_item_title)
        val btnUpdate = dialogView.findViewById<TextView>(R.id.update_button)
        val btnClose = dialogView.findViewById<TextView>(R.id.close_button)

        versionTitle.text = String.format(
            activity.getString(R.string.format_has_latest_version),
            versionVo.version
        )

        btnUpdate.setOnClickListener(
            MultiClickListener(activity, dialog, versionVo, 1)
        )

        btnClose.setOnClickListener(
            PairClickListener(0, activity, dialog)
        )

        // Each line becomes one 12sp row, e.g. "a\nb" adds two rows; split always returns at least
        // one element, so an empty remark still adds one empty row.
        val remarkList = versionVo.remark.split("\n")
        if (remarkList.isNotEmpty()) {
            for (remarkText in remarkList) {
                val remarkView = TextView(activity)
                remarkView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                remarkView.textSize = 12f
                remarkView.text = remarkText
                remarkLayout.addView(remarkView)
            }
        }
    }
}
