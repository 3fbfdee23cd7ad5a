/*
 * Receives clash mode callbacks from the command client and applies them to the host fragment's
 * views on the main thread; nothing happens once the host binding is null. Initialization fills
 * the mode list when there is more than one mode and otherwise hides the card. Updates store the
 * new mode in the existing ClashModeAdapter and then refresh it, and are ignored if the list holds
 * no such adapter.
 */
package app.callbacks

import androidx.lifecycle.lifecycleScope
import io.nekohasekai.sfa.utils.CommandClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommandHandler(val host: HomeFragment) : CommandClient.Handler {

    override fun initializeClashMode(modeList: List<String>, currentMode: String) {
        host.binding?.let { binding ->
            if (modeList.size > 1) {
                host.lifecycleScope.launch(Dispatchers.Main) {
                    OptionsListAdapterCoroutine(binding, host, modeList, currentMode, null).invoke(this, null)
                }
            } else {
                host.lifecycleScope.launch(
                    Dispatchers.Main,
                    block = ClashCardHideAction(clashModeBinding = binding)
                )
            }
        }
    }

    override fun updateClashMode(newMode: String) {
        host.binding?.clashModeList?.adapter?.let { adapter ->
            if (adapter is ClashModeAdapter) {
                adapter.selectedMode = newMode
                host.lifecycleScope.launch(Dispatchers.Main) { AdapterRefreshCoroutine(adapter, null).invoke(this, null) }
            }
        }
    }
}
