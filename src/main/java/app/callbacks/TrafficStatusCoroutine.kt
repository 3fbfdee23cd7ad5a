/*
 * Shows upload and download rates from a status message on the options binding. It then compares
 * cached config and server values with the current app data and exits the process on a mismatch.
 */
package app.callbacks

import com.xb.xboardnext.MainActivity
import app.databinding.OptionsBinding
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.sfa.utils.FileUtil

class TrafficStatusCoroutine(
    private val status: StatusMessage,
    private val fragment: OptionsBinding,
    private val owner: HomeFragment
) {

    fun run() {
            // Without traffic data, both the rates and the checks are skipped.
            if (!status.trafficAvailable) {
                return
            }
            fragment.uplinkText.text = "${Libbox.formatBytes(status.uplink)}/s"
            fragment.downlinkText.text = "${Libbox.formatBytes(status.downlink)}/s"

            try {
                // 缓存的配置与当前数据不一致时退出
                val cachedConfUrl = (owner.activity as MainActivity?)?.getCacheData(FileUtil.config, "xbconf_xb");
            val currentConfUrl = (owner.activity as MainActivity?)?.getXbData("uu${"id"}6");
                // Exits only when the current value is non-empty and differs, so cached a against
                // current b exits, while a null current (as with no activity) or an empty one
                // leaves the app running.
                if (cachedConfUrl != currentConfUrl && !currentConfUrl.isNullOrEmpty()) {
                    System.exit(0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // 缓存的 oss 数据与当前数据不一致时退出
                val cachedServer = (owner.activity as MainActivity?)?.getCacheData(FileUtil.oss, "xboss_xb");
            val serverType = (owner.activity as MainActivity?)?.getXbData("uu${"id"}7");
                if (cachedServer != serverType && !serverType.isNullOrEmpty()) {
                    System.exit(0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }
}
