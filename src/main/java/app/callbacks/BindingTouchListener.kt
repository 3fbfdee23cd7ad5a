/*
 * Forwards touch events to the host fragment's swipe handling, always for the xxList3 layout of
 * the bound options view.
 */
package app.callbacks

import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import app.databinding.OptionsBinding

/**
 * 自定义层滑动listener
 */
class BindingTouchListener(
    private val host: HomeFragment,
    private val binding: OptionsBinding,
    private val mode: Int,
) :
    OnTouchListener {

    /**
     * A null event throws here. The returned value tells Android whether the touch was consumed.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val layout = this.binding.xxList3
        return this.host.handleSwipe(event!!, layout, false)
    }

}
