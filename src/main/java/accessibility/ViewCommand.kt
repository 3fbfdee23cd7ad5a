/*
 * Declares one page-forward action that takes a view and reports success as a Boolean.
 */
package accessibility

import android.view.View

/** An accessibility action performed on a view. */
interface ViewCommand {
    fun goToNextPage(v: View): Boolean
}
