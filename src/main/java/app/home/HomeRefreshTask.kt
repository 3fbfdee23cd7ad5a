/*
 * Maps an action number to one step of the invite screen: 1 to 6 call fragment methods, 0
 * refreshes the MyFragment at index 3 of MainActivity's fragment list, and 7 to 9 start GET
 * requests answered by DetailResponseCallback or ConfigResponseCallback. Those callbacks post new
 * HomeRefreshTask instances through runOnUiThread, so requests and view updates hand control back
 * and forth. Any other value, such as 10, copies the invite URL.
 */
package app.home

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.web.ApiClient

// action selects which refresh or request step runs
class HomeRefreshTask(@JvmField val fragment: InviteFragment, private val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val main = fragment.activity as MainActivity?
                if (main != null) {
                   val activity = main.getFragments().get(3) as MyFragment
                    activity.refresh()
                }
            }
            1 -> fragment.launchLoaders()
            2 -> fragment.loadDetails()
            3 -> fragment.refreshInvite()
            4 -> fragment.loadOrders()
            5 -> fragment.launchLoaders()
            6 -> fragment.copyInviteUrl()
            7 -> {
                // The "detail" template is filled with the base URL followed by the integers 1 and
                // 1000, in that order.
                val s1 = fragment.apiUrls.get("detail").toString()
                val main = fragment.activity as MainActivity?
                ApiClient.get(
                    String.format(s1, main?.getUrl(), 1, 1000),
                    DetailResponseCallback(fragment, 1)
                )
            }
            8 -> {
                val s3 = fragment.apiUrls.get("order").toString()
                val main2 = fragment.activity as MainActivity?
                val url = main2?.getUrl()
                val main3 = fragment.activity as MainActivity?
                val loginVo = main3?.getLoginVo()
                // The order request is keyed by the logged-in user's email, taken from
                // MainActivity.getLoginVo.
                val s5 = loginVo?.email

                ApiClient.get(
                    String.format(s3, url, s5),
                    DetailResponseCallback(fragment, 2)
                )
            }
            9 -> {
                val s1 = fragment.apiUrls.get("config").toString()
                val main = fragment.activity as MainActivity?
                ApiClient.get(
                    String.format(s1, main?.getUrl()),
                    ConfigResponseCallback(fragment, 0)
                )
            }
            else -> fragment.copyInviteUrl()
        }
    }
}
