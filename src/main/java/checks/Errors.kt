/*
 * Throws IllegalStateException with the given message.
 */
package checks

object Errors {
    /**
     * The Nothing return type lets callers use this in expressions, as in x ?:
     * Errors.illegalState("...").
     */
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}
