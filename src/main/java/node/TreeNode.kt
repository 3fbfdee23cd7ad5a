/*
 * NodeSet sorts by its comparator; with NodeComparator, iteration runs from the shallowest node to
 * the deepest.
 */
package node

import java.util.TreeSet

/** A node of a layout tree. */
interface TreeNode {
    val depth: Int

    fun isAttached(): Boolean
}

/** Orders nodes by depth, then by identity. */
class NodeComparator : Comparator<TreeNode> {
    override fun compare(a: TreeNode, b: TreeNode): Int {
        val byDepth = a.depth.compareTo(b.depth)
        // Nodes of equal depth fall back to identity hashes, which gives them an arbitrary but
        // stable order.
        return if (byDepth != 0) byDepth else System.identityHashCode(a).compareTo(System.identityHashCode(b))
    }

    companion object {
        @JvmField
        val INSTANCE = NodeComparator()
    }
}

class NodeSet(comparator: Comparator<TreeNode>) : TreeSet<TreeNode>(comparator)
