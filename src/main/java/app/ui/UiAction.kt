/*
 * Posted after a successful submission to confirm it and reload the invite data.
 */
package app.ui

import android.widget.Button
import app.home.InviteFragment
import com.xb.xboardnext.MainActivity

/** Kind 14: a transfer or withdrawal went through: confirm it and redraw the invite figures. */
class UiAction(private val kind: Int, private val button: Button, private val fragment: InviteFragment) : Runnable {
    override fun run() {
        // Disabling the button first stops the same form from being sent twice.
        button.isEnabled = false
        (fragment.activity as MainActivity?)?.showToaskSuccess("提交成功")
        // Reloading refreshes the figures that the submission changed.
        fragment.launchLoaders()
    }
}
