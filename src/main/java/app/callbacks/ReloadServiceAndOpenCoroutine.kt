/*
 * Asks the service to reload through a standalone Libbox command client, waits half a second and
 * then opens the fragment's selected profile. runCatching swallows any exception.
 */
package app.callbacks

import com.xb.xboardnext.MainActivity
import io.nekohasekai.libbox.Libbox
import kotlinx.coroutines.delay

class ReloadServiceAndOpenCoroutine(
    private val activity: MainActivity,
    private val fragment: HomeFragment
) {
    suspend fun execute() {
        runCatching {
            val client = Libbox.newStandaloneCommandClient()
            client.serviceReload()
            delay(500)
            activity.openProfile(fragment.selectedName)
        }
    }
}
