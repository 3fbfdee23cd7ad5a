/*
 * Callbacks for a depth-first walk over HtmlNode trees, one as each node is entered and one as it
 * is left.
 */
package traversal

import html.HtmlNode

/** Visits each node on the way down (head) and up (tail). */
interface NodeVisitor {
    fun head(i: Int, q: HtmlNode)

    fun tail(i: Int, q: HtmlNode)
}
