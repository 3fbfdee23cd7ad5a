package androidx.compose.ui.platform

/** Turns a screen position into the view's local position (H). */
fun interface AndroidComposeView {
    fun H(screenPosition: Long): Long
}
