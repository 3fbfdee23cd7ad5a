/*
 * Coroutine block that shows an error dialog for the given throwable, using the context of the
 * holder's item container view.
 */
package app.callbacks

import io.nekohasekai.sfa.ktx.errorDialogBuilder
import kotlinx.coroutines.CoroutineScope

class ErrorDialogAction(private val holder: OptionsViewHolder, private val error: Throwable) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = holder.itemBinding.container.context
        errorDialogBuilder(context, error).show()
    }
}
