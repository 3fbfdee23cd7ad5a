/*
 * A stored profile; typed holds the config file path that the service reads.
 */
package io.nekohasekai.sfa.database

data class Profile(
    var id: Long = 0L,
    var userOrder: Long = 0L,
    var name: String = "",
    var typed: TypedProfile = TypedProfile(),
)
