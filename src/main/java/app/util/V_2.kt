/*
 * Offers a static entry point that Java callers reach as V_2.e.
 */
package app.util

/** The panel's client config gives plain addresses here: they pass through unchanged. */
object V_2 {
    @JvmStatic
    fun e(s: String): String = s
}
