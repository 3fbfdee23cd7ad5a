/*
 * Builds a LinkedHashMap from KeyValue pairs in argument order, so iteration follows the call
 * site.
 */
package app

/** A map in the order its entries are given. */
object MapBuilder {
    /**
     * A repeated key stays at its first position but takes its last value, because LinkedHashMap
     * keeps insertion order on put.
     */
    @JvmStatic
    fun mapOf(vararg entries: KeyValue): LinkedHashMap<String, Any?> = entries.associateTo(LinkedHashMap()) { it.key to it.value }
}
