/*
 * Handles a tap on the home screen's reload button, with two behaviours picked by mode. Both first
 * check that the activity has a URL. Then, when a profile is selected and the host has options,
 * each one disables the button, changes the stored options under the host's preference keys and
 * shows a progress overlay. It asks the host to reload subscriptions and turns the button back on
 * after a fixed one-second delay on the main thread.
 */
package app.callbacks

import android.content.SharedPreferences
import android.view.View
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 按钮
 */
class ActionClickListener(
    private val activity: MainActivity,
    private val host: HomeFragment,
    private val preferences: SharedPreferences?,
    private val mode: Int,
) : View.OnClickListener {
    /**
     * Mode 0 clears the cached data so the reload starts fresh. Any other mode keeps the cached
     * list, stamps every option and reports a count. With no URL, both modes stop at a warning and
     * never call loadSubscriptions.
     */
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                if (activity.url.isNullOrEmpty()) {
                    activity.showToaskWarning(host.getString(R.string.no_urls))
                } else {
                    // Only a selected profile (id 0 or above) with a non-empty option list takes
                    // the disable-and-wait path. Otherwise the reload below runs with no progress
                    // overlay.
                    if (Settings.selectedProfile >= 0L) {
                        val groupCache = host.collectOptions()
                        val subContentKey = host.subContentKey
                        val keySuffix = host.keySuffix
                        val optionsKey = host.optionsKey
                        if (groupCache.isNotEmpty()) {
                            v.isEnabled = false
                            if (preferences != null) {
                                val editor = preferences.edit()
                                // Removes both the plain key and the key plus keySuffix, for the
                                // option list and for the subscription content, so neither variant
                                // is left for the reload to read.
                                editor.remove(optionsKey)
                                editor.remove(optionsKey + keySuffix)
                                editor.remove(subContentKey)
                                editor.remove(subContentKey + keySuffix)
                                editor.apply()
                            }
                            activity.showProgress(R.color.home_bar_dim, true)
                            host.loadSubscriptions(activity)
                            // The button comes back after a fixed 1000 ms, not when the reload
                            // finishes. The early return keeps the plain reload below from running
                            // a second time.
                            CoroutineScope(Dispatchers.Main).launch {
                                delay(1000)
                                activity.hideProgress()
                                v.isEnabled = true
                            }
                            return
                        }
                    }
                    host.loadSubscriptions(activity)
                }
            }

            else -> {
                if (activity.url.isNullOrEmpty()) {
                    activity.showToaskWarning(host.getString(R.string.no_urls))
                } else {
                    if (Settings.selectedProfile >= 0L) {
                        val groupCache = host.collectOptions()
                        val groupedOptions = host.groupedOptions
                        if (groupCache.isNotEmpty()) {
                            v.isEnabled = false
                            // The count starts at the number of top-level options and adds one for
                            // each grouped option. For example, 3 top-level options plus groups of
                            // 2 and 4 give 9, which the success toast shows.
                            var successCount = host.subscriptionOptions.size
                            for (option in host.subscriptionOptions) {
                                option.num = 999
                            }
                            for (key in groupedOptions.keys) {
                                for (option in groupedOptions[key]!!) {
                                    option.num = 999
                                    successCount++
                                }
                            }
                            if (preferences != null) {
                                val editor = preferences.edit()
                                // Only subscriptionOptions is written to optionsKey; the grouped
                                // options are not stored here.
                                editor.putString(
                                    host.optionsKey,
                                    Gson().toJson(host.subscriptionOptions)
                                )
                                editor.apply()
                            }
                            activity.showProgress(R.color.home_bar_dim, true)
                            host.loadSubscriptions(activity)
                            CoroutineScope(Dispatchers.Main).launch {
                                delay(1000)
                                activity.hideProgress()
                                activity.showToaskSuccess(activity.getString(host.testedCountText, successCount.toString()))
                                v.isEnabled = true
                            }
                            return
                        }
                    }
                    // Reached when no profile is selected or the host has no options. The user is
                    // warned, yet a reload is still started.
                    activity.showToaskWarning(host.getString(R.string.no_options))
                    host.loadSubscriptions(activity)
                }
            }
        }
    }

}
