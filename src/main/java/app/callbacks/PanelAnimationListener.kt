/*
 * Reacts only to the end of the panel animation, when it asks the fragment to redraw the node list
 * through the activity.
 */
package app.callbacks

import android.view.animation.Animation
import com.xb.xboardnext.MainActivity

/** The node panel's slide-in: once it is in place the node list is drawn afresh. */
class PanelAnimationListener(private val fragment: HomeFragment, private val activity: MainActivity, private val kind: Int) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    /**
     * Redrawing is held until the animation ends, so the list is not rebuilt while the panel is
     * still moving.
     */
    override fun onAnimationEnd(animation: Animation?) = fragment.refreshOnUiThread(activity)
    override fun onAnimationRepeat(animation: Animation?) {}
}
