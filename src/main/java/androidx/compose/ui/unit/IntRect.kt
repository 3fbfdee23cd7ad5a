package androidx.compose.ui.unit

/** A rectangle in int coordinates. */
data class IntRect(val left: Int, val top: Int, val right: Int, val bottom: Int)
