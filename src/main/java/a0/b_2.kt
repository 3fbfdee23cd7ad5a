package a0

/** A rectangle in float coordinates: left a, top b, right c, bottom d. */
class b_2(@JvmField val a: Float, @JvmField val b: Float, @JvmField val c: Float, @JvmField val d: Float)
