package x2

/** A placed item: a its position, t its size. */
class n_2(@JvmField val a: Long, @JvmField val t: Long)
