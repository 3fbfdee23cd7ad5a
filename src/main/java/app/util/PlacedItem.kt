package app.util

/** A placed item: its position and its size. */
class PlacedItem(@JvmField val position: Long, @JvmField val size: Long)
