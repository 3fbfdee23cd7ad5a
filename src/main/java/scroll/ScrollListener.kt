/*
 * Three callbacks that a scrolling view makes: two for state changes and one for each scroll step.
 */
package scroll

/** Hears a scrolling view's state and moves. */
interface ScrollListener {
    fun onStateChanged(s: Int)

    fun onScrollStateChanged(s: Int)

    fun onScrolled(i: Int, f: Float)
}
