package text

/** Text checks of the home lists' forms and rows. */
object StringUtils {
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun contains(text: CharSequence?, part: CharSequence): Boolean = text?.contains(part) == true
}
