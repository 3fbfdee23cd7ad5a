/*
 * Starts a new LoginPostCoroutine each time the login activity reaches at least CREATED, and
 * cancels it when the lifecycle falls below CREATED.
 */
package app.callbacks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.xb.xboardnext.ui.LoginActivity

class LifecycleDestroyCoroutine(private val activity: LoginActivity) {
    suspend fun execute() {
        activity.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
            LoginPostCoroutine(activity, null).invoke(this, null)
        }
    }
}
