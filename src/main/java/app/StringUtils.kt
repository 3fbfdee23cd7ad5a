package app

/** Text checks the panel answers need. */
object StringUtils {
    @JvmStatic
    fun contains(text: CharSequence?, part: CharSequence): Boolean = text?.contains(part) == true
}
