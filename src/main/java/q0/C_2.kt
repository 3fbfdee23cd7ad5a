package q0

/** A tree node: u its parent, q() the link to the next node, J_3 the holder of its owner h. */
class C_2(@JvmField val J_3: NodeHolder) {
	lateinit var u: C_2
	@JvmField var link: NodeLink? = null

	fun q(): NodeLink? = link
}

class NodeLink(@JvmField val n: C_2?)

class NodeHolder(@JvmField val h: Any?)

/** The owner of a leaf, giving back its node. */
interface Q_2 {
	fun h0(): C_2?
}
