package input

/** One pointer's data in an input event; positions are packed offsets. */
class PointerEventData(
    @JvmField val id: Long,
    @JvmField val uptime: Long,
    @JvmField val position: Long,
    @JvmField val screenPosition: Long,
    @JvmField val down: Boolean,
    @JvmField val pressure: Float,
    @JvmField val type: Int,
    @JvmField val historical: List<*>,
    @JvmField val scrollDelta: Long,
    @JvmField val originalPosition: Long
)

/** What is remembered of a pointer while it is down. */
data class PointerState(val uptime: Long, val screenPosition: Long, val down: Boolean)

/** A pointer's change from its previous state to its current one. */
data class PointerChange(
    val id: Long,
    val uptime: Long,
    val position: Long,
    val down: Boolean,
    val pressure: Float,
    val previousUptime: Long,
    val previousPosition: Long,
    val previousDown: Boolean,
    val type: Int,
    val historical: List<*>,
    val scrollDelta: Long,
    val originalPosition: Long
)
