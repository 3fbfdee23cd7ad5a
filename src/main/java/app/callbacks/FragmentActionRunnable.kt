/*
 * Runnable that runs one SearchFragment action chosen by kind. Kind 0 stops the refresh spinner, 1
 * starts ad rotation, 2 refreshes the lists, 3 syncs history and loads ads with true, and 4 loads
 * remote records. Any other kind syncs and loads ads with false, then loads remote records.
 */
package app.callbacks

import com.xb.xboardnext.ui.SearchFragment

class FragmentActionRunnable(
    private val fragment: SearchFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                fragment.swipeRefresh.isRefreshing = false
            }
            1 -> fragment.startAdRotation()
            2 -> fragment.refreshLists()
            3 -> {
                SearchFragment.syncSearchHistory(fragment, true)
                fragment.loadAds(true)
            }
            4 -> fragment.loadRemoteRecords()
            else -> {
                SearchFragment.syncSearchHistory(fragment, false)
                fragment.loadAds(false)
                fragment.loadRemoteRecords()
            }
        }
    }
}
