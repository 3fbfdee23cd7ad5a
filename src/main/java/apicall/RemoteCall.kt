/*
 * Declares a callback taking two untyped arguments, which each implementation casts.
 */
package apicall

/** A call made on a connected service client, its result going to a task source. */
interface RemoteCall {
    fun accept(o1: Any, o2: Any)
}
