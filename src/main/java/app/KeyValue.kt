package app

/** One entry for [MapBuilder.mapOf]. */
class KeyValue(@JvmField val key: String, @JvmField val value: Any?)
