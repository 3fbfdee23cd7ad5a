/*
 * Click handler whose action selects the invite button's behaviour: 0 copies a link built from the
 * first invite code, or saves a new code when there are none; 1 forwards the click to the share
 * button; 2 saves a code; 3 and any other value open the transfer dialog in "transfer" or
 * "withdraw" mode.
 */
package app.home

import android.view.View
import com.xb.xboardnext.MainActivity

// action selects which invite button this listener serves
class InviteActionListener(@JvmField val fragment: InviteFragment, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> if (fragment.codes == null || fragment.codes!!.isEmpty()) {
                fragment.saveInviteCode()
            } else {
                // With base URL u and code c, the copied text is "u/?code=c".
                val vo = fragment.codes!![0]
                (fragment.activity as MainActivity?)?.copyText(String.format("%s/?code=%s", (fragment.activity as MainActivity?)?.getUrl(), vo.code))
            }
            1 -> fragment.shareInvite.performClick()
            2 -> fragment.saveInviteCode()
            3 -> fragment.showTransferDialog("transfer")
            else -> fragment.showTransferDialog("withdraw")
        }
    }
}
