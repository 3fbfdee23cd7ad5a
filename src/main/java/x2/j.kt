package x2

/** A position and a size. */
data class j(val position: Long, val size: Long)
