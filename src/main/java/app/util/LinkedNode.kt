/*
 * Links nodes to a parent, a next link and an owner holder. Chains end where link or its node is
 * null.
 */
package app.util

/** A tree node: u its parent, q() the link to the next node, J_3 the holder of its owner h. */
class LinkedNode(@JvmField val J_3: NodeHolder) {
	/**
	 * Reading u before it is set throws UninitializedPropertyAccessException.
	 */
	lateinit var u: LinkedNode
	@JvmField var link: NodeLink? = null

	fun q(): NodeLink? = link
}

class NodeLink(@JvmField val n: LinkedNode?)

class NodeHolder(@JvmField val h: Any?)

/** The owner of a leaf, giving back its node. */
interface LeafOwner {
	fun h0(): LinkedNode?
}
