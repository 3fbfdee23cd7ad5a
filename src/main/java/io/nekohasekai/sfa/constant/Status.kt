/*
 * Lists the service's lifecycle states in the order of one start-and-stop cycle.
 */
package io.nekohasekai.sfa.constant

enum class Status {
    Stopped,
    Starting,
    Started,
    Stopping,
}
