/*
 * Reloads the service, waits half a second and then opens the profile named at construction. If
 * the reload throws, the profile is not opened and the error is discarded.
 */
package app.callbacks

import com.xb.xboardnext.MainActivity
import io.nekohasekai.libbox.Libbox
import kotlinx.coroutines.delay

class ReloadServiceCoroutine(
    private val activity: MainActivity,
    private val profile: String
) {
    suspend fun execute() {
        runCatching {
            val client = Libbox.newStandaloneCommandClient()
            client.serviceReload()
            delay(500)
            activity.openProfile(profile)
        }
    }
}
