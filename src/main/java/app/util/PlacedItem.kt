package app.util

/** A placed item: a its position, t its size. */
class PlacedItem(@JvmField val a: Long, @JvmField val t: Long)
