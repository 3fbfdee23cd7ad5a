/*
 * Passes touch events on a given layout to the host fragment's swipe handling.
 */
package app.callbacks

import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.LinearLayout

/**
 * 自定义层滑动listener
 */
class LayoutTouchListener(
    private val host: HomeFragment,
    private val layout: LinearLayout,
    private val mode: Int,
) :
    OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Modes 0 and 1 pass false as the third argument, while mode 2 and any other value pass
        // true. A null event throws.
        return when (mode) {
            0 -> this.host.handleSwipe(event!!, this.layout, false)

            1 -> this.host.handleSwipe(event!!, this.layout, false)

            2 -> this.host.handleSwipe(event!!, this.layout, true)

            else -> this.host.handleSwipe(event!!, this.layout, true)
        }
    }
}
