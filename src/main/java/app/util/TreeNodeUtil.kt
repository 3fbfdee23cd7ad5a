package app.util

/**
 * 树节点工具类，用于处理 LinkedNode 树结构。
 */
object TreeNodeUtil {
    /**
     * 沿 q().n 链一直走到末端节点，返回该节点 J_3.h 所对应的 LinkedNode。
     */
    fun findLeafNode(root: LinkedNode): LinkedNode {
        // Starts two levels below root; throws if h0() returns null or the cast fails.
        var node = root.u.u
        while (true) {
            if (node.q()?.n != null) {
                node = node.q()!!.n!!
            } else {
                return (node.J_3.h as LeafOwner).h0()!!
            }
        }
    }

}
