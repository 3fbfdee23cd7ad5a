/*
 * Declares the read-only value that every configuration source supplies.
 */
package config

/** A source of one configuration value. */
interface ConfigSource {
    val value: Any?
}
