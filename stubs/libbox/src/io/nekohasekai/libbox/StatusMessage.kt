// Stand-in for libbox's `StatusMessage`: what a status command client receives each interval. Rates are bytes per
// second over the last interval, taken from the running stand-in's counters (zero while no traffic passes).
package io.nekohasekai.libbox

/**
 * libbox's StatusMessage also carries memory, goroutine and connection counts; this one does not.
 */
class StatusMessage(
    val trafficAvailable: Boolean,
    val uplink: Long,
    val downlink: Long,
    val uplinkTotal: Long,
    val downlinkTotal: Long
)
