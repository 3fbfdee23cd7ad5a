package app.callbacks

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

class PanelTouchListener(
    private val owner: HomeFragment,
    private val panel: LinearLayout,
    private val altPanel: LinearLayout
) : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        // Touches go to panel when it is visible, otherwise to altPanel.
        val target = if (panel.visibility == View.VISIBLE) panel else altPanel
        return owner.handleSwipe(event, target, true)
    }
}
