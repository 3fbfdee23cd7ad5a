/*
 * Declares a single-method interface that maps a packed screen position to a packed local
 * position.
 */
package androidx.compose.ui.platform

/** Turns a screen position into the view's local position. */
fun interface AndroidComposeView {
    fun screenToLocal(positionOnScreen: Long): Long
}
