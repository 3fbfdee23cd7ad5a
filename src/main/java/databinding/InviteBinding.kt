/*
 * Gives the invite screen's views as read-only fields set at construction, so the binding holds
 * these exact view objects for its whole life. getRoot returns the CoordinatorLayout as that type,
 * so callers need no cast.
 */
package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding

/** The invite screen's views (fragment_invite). */
class InviteBinding(
    private val rootView: CoordinatorLayout, val balance: TextView, val createInvite: TextView,
    val itemInviteCode: LinearLayout, val itemInviteM1: LinearLayout, val itemInviteM2: LinearLayout,
    val menuIcon: ImageView, val shareInvite2: TextView, val shareInvite1: TextView, val registeredCount: TextView,
    val totalCommission: TextView, val pendingCommission: TextView, val commissionRate: TextView,
    val commission: TextView, val transferBtn: TextView, val withdrawBtn: TextView,
) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = rootView
}
