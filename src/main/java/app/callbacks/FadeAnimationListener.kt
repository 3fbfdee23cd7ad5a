/*
 * Reacts to a fade animation on one of two fragments, chosen by kind: 0 means a home fragment and
 * any other value means an order fragment. At the start it dims the status bar through the hosting
 * activity. At the end it hides the dropdown, and for the order fragment it also clears the QR
 * link text, restores the placeholder icon and resets the label.
 */
package app.callbacks

import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import order.OrderFragment

class FadeAnimationListener(private val kind: Int, private val target: Fragment) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        when (kind) {
            0 -> {
                // Returns without dimming once the fragment is detached and has no activity.
                val context = (target as HomeFragment).activity ?: return
                (context as MainActivity).setStatusBarColor(R.color.home_bar_dim, false)
            }
            else -> {
                (target as OrderFragment).activity?.let {
                    it as com.xb.xboardnext.MainActivity
                }?.setStatusBarColor(R.color.order_bar_dim, false)
            }
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        when (kind) {
            0 -> {
                (target as HomeFragment).dropdownLayout?.visibility = View.GONE
            }
            else -> {
                val fragment = target as OrderFragment
        fragment.getDropdownLayout().visibility = View.GONE
        fragment.binding?.let { binding ->
            binding.qrLinkText.text = ""
            binding.qrImage.setImageResource(R.drawable.icon_plus)
            binding.qrLinkLabel.text = "二维码链接："
        }
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
