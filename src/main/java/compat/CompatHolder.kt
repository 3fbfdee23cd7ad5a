/*
 * Pairs a value with an int kind; the one-argument constructor uses kind 0.
 */
package compat

/** Holds one value for a compat wrapper; kind tells its use. */
class CompatHolder(@JvmField val kind: Int, @JvmField val value: Any?) {
    constructor(value: Any?) : this(0, value)
}
