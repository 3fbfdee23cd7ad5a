package app.callbacks

import com.xb.xboardnext.MainActivity
import kotlinx.coroutines.delay

class AdDelayCoroutine(private val fragment: HomeFragment, private val context: MainActivity) {

    /**
     * After waiting one second, this requests ad data only when none is stored, then lowers the
     * countdown by one without going below zero.
     */
    suspend fun run() {
            delay(1000)
            if (context.getXbData("subscribe").isNullOrEmpty())
                context.initSubscribe();
            if (fragment.refreshMode > 0) {
                fragment.refreshMode -= 1
                fragment.updateTrafficUsage()
            }
    }
}
