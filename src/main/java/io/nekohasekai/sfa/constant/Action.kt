/*
 * Holds the broadcast action BoxService listens for to stop itself.
 */
package io.nekohasekai.sfa.constant

object Action {
    const val SERVICE_CLOSE = "io.nekohasekai.sfa.SERVICE_CLOSE"
}
