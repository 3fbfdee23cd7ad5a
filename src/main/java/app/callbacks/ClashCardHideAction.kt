/*
 * Coroutine block that, when launched, hides the clash mode card in the given options binding.
 */
package app.callbacks

import android.view.View
import app.databinding.OptionsBinding
import kotlinx.coroutines.CoroutineScope

class ClashCardHideAction(private val clashModeBinding: OptionsBinding) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        clashModeBinding.clashModeCard.visibility = View.GONE
    }
}
