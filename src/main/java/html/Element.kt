/*
 * Element holds a Tag and its ordered children. appendChild sets the child's parent before adding
 * it, which nextSibling depends on, and returns the element for chaining. appendText copies text
 * into a buffer with its whitespace collapsed.
 */
package html

/** A tag's name and flags; flag 4 marks a block tag. */
class Tag(@JvmField val name: String, @JvmField val flags: Int)

class Element(@JvmField val tag: Tag) : HtmlNode() {
    @JvmField
    val children = ArrayList<HtmlNode>()

    fun appendChild(child: HtmlNode): Element {
        child.parent = this
        children.add(child)
        return this
    }

    fun hasName(name: String): Boolean = tag.name == name

    companion object {
        /** Appends the text with each run of whitespace as one space, none leading after a space. */
        @JvmStatic
        fun appendText(accum: StringBuilder, text: HtmlText) {
            var lastWasWhite = false
            var reachedNonWhite = false
            val stripLeading = HtmlText.endsWithSpace(accum)
            for (c in text.text) {
                if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\u000c') {
                    // Whitespace is skipped after other whitespace, and before the first other
                    // character when accum already ends in a space. For example, accum "x " plus "
                    // a \t b" gives "x a b".
                    if ((stripLeading && !reachedNonWhite) || lastWasWhite) continue
                    accum.append(' ')
                    lastWasWhite = true
                } else {
                    accum.append(c)
                    lastWasWhite = false
                    reachedNonWhite = true
                }
            }
        }
    }
}
