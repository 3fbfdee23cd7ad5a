/*
 * Implemented by CachedProvider, which asks for the value once and keeps it.
 */
package inject

/** Gives a value when asked. */
interface ValueProvider {
    fun getValue(): Any?
}
