/*
 * of returns an existing CachedProvider unchanged, so caches never nest. Otherwise the value is
 * computed on the first getValue by Kotlin's synchronized lazy and reused after that.
 */
package inject

/** Asks its source once (a ValueProvider's value, else the source itself) and keeps the answer. */
class CachedProvider private constructor(private val source: Any) : ValueProvider {
    private val cached by lazy { if (source is ValueProvider) source.getValue() else source }

    override fun getValue(): Any? = cached

    companion object {
        @JvmStatic
        fun of(source: Any): CachedProvider = source as? CachedProvider ?: CachedProvider(source)
    }
}
