/*
 * Receives connection and traffic events from a command client and mirrors them in the home
 * fragment's views, switching to the main thread through the fragment's lifecycle scope.
 */
package app.callbacks

import androidx.lifecycle.lifecycleScope
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.sfa.utils.CommandClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServiceStatusHandler(private val owner: HomeFragment) : CommandClient.Handler {
    override fun onConnected() {
        // The binding is taken before launching, so events that arrive after the view is gone are
        // dropped.
        val binding = owner.binding ?: return
        owner.lifecycleScope.launch(Dispatchers.Main) {
            binding.statusText.text = owner.getString(io.nekohasekai.sfa.R.string.status_service_started)
        }
    }

    override fun onDisconnected() {
        val binding = owner.binding ?: return
        owner.lifecycleScope.launch(Dispatchers.Main) {
            // 清空网络速度与节点名称显示
            binding.uplinkText.text = "0kb/s"
            binding.downlinkText.text = "0kb/s"
            binding.statusText.text = ""
        }
    }

    override fun updateStatus(status: StatusMessage) {
            val binding = owner.binding ?: return
            // Traffic display and the config checks are handed to TrafficStatusCoroutine.
            owner.lifecycleScope.launch(Dispatchers.Main) { TrafficStatusCoroutine(status, binding, owner).run() }
        }
}
