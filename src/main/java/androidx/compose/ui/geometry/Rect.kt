package androidx.compose.ui.geometry

/** A rectangle in float coordinates. */
class Rect(@JvmField val left: Float, @JvmField val top: Float, @JvmField val right: Float, @JvmField val bottom: Float)
