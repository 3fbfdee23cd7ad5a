/*
 * Holds the path of one profile's config file, an empty string until assigned.
 */
package io.nekohasekai.sfa.database

/** Where the profile's config file lies. */
class TypedProfile {
    var path = ""
}
