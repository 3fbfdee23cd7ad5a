/*
 * A null-tolerant contains: a null text never contains the part.
 */
package text

/** Text checks of the home list's rows and the panel's answers. */
object StringUtils {
    @JvmStatic
    fun contains(text: CharSequence?, part: CharSequence): Boolean = text?.contains(part) == true
}
