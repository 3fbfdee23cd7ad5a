/*
 * endsWithSpace checks only for a plain ' ' and is false when accum is empty.
 */
package html

class HtmlText(@JvmField val text: String) : HtmlNode() {
    companion object {
        @JvmStatic
        fun endsWithSpace(accum: StringBuilder): Boolean = accum.isNotEmpty() && accum[accum.length - 1] == ' '
    }
}
