/*
 * Caches one entry per key, keyed by the key's equals and hashCode. After the first lookup, the
 * same instance comes back every time.
 */
package app.util

import java.util.HashMap

/** Keeps one LookupEntry per key, made on its first lookup. */
class LookupCache(capacity: Int) : HashMap<LookupKey, LookupEntry>(capacity) {
	fun getOrCreate(key: LookupKey): LookupEntry = getOrPut(key) { LookupEntry(key) }
}
