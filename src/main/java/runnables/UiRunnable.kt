/*
 * Runs on the UI thread with the account's extra info. It stores the answer's data field under
 * home_account_extra. A notice that has not been announced before goes once through
 * MainActivity.showNotice, and then the tab redraws. Any failure is printed, and refreshView is
 * skipped.
 */
package runnables

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.NoticVo
import com.xb.xboardnext.web.JsonHelper

/** Kind 9: the account's extra info (unread notices, replies, coupons, newest notice) reaches the tab. */
class UiRunnable(private val kind: Int, private val data: String, private val fragment: MyFragment) : Runnable {
    override fun run() {
        val activity = fragment.activity as MainActivity? ?: return
        try {
            // Data is serialised and parsed again so that info is always a plain map. A missing
            // data field returns before anything is stored.
            val info = JsonHelper.toMap(JsonHelper.toJson(JsonHelper.toMap(data)["data"] ?: return))
            activity.updateXbData("home_account_extra", JsonHelper.toJson(info))
            // When news is absent, key still gets built, but the check below needs news, so the
            // key goes unused.
            val news = info["news"] as Map<*, *>?
            val key = "home_notice_shown_" + news?.get("title")
            // a notice is announced once; the notification opens the notices row of this tab
            if (news != null && activity.getXbData(key.removePrefix("home_")) == null) {
                activity.updateXbData(key, "Y")
                // If the parse yields null, the !! throws, and the catch below skips refreshView
                // as well.
                val vo = JsonHelper.parse(NoticVo::class.java, JsonHelper.toJson(news))!!
                vo.icon = android.R.drawable.ic_dialog_info
                vo.fragmentIdx = 3
                // indexOfFirst gives -1 when the options hold no NOTICES row.
                vo.openIdx = fragment.options.indexOfFirst { it.name == MyFragment.NOTICES }
                activity.showNotice(vo)
            }
            fragment.refreshView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
