/*
 * Compile-time constants, inlined into their Kotlin and Java callers.
 */
package io.nekohasekai.sfa.utils

/** Names of the app's cache files. */
object FileUtil {
    const val config = "config"
    const val oss = "oss"
}
