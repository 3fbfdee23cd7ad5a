/*
 * An operation ends either in the shared SUCCESS state or in a FailureState carrying its cause.
 */
package operation

/** The state an operation reports. */
open class OperationState

class FailureState(@JvmField val throwable: Throwable) : OperationState()

object OperationSupport {
    @JvmField
    val SUCCESS = OperationState()
}
