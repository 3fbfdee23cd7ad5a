/*
 * nextSibling looks this node up in its parent's children and returns the next one, or null at the
 * end or without a parent.
 */
package html

/** A node of an HTML tree. */
abstract class HtmlNode {
    @JvmField
    var parent: Element? = null

    fun nextSibling(): HtmlNode? {
        val siblings = parent?.children ?: return null
        return siblings.getOrNull(siblings.indexOf(this) + 1)
    }
}
