package app.util

/** A position and a size. */
data class PositionAndSize(val position: Long, val size: Long)
