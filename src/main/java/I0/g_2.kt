package I0

/** A rectangle in int coordinates. */
data class g_2(val left: Int, val top: Int, val right: Int, val bottom: Int)
