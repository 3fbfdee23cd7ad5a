/*
 * Declares the overlay view's two operations: changing its visibility and reserving a view
 * transition inside a parent group.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup

/** A view drawn in an overlay while its original moves. */
interface GhostView {
    fun setVisibility(i: Int)

    fun reserveEndViewTransition(viewGroup: ViewGroup, view: View)
}
