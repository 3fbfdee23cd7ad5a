package app.util

import java.lang.reflect.Method

object ThrowableUtil {
	/**
	 * Holds the reflectively looked-up addSuppressed method and the SDK version.
	 */
	private data class ReflectionCache(val addSuppressedMethod: Method?, val sdkVersion: Int?)

	/**
	 * Lazily computed reflection cache, initialized thread-safely on first access.
	 */
	private val reflectionCache: ReflectionCache by lazy { ReflectionCache(
		addSuppressedMethod = try {
			Throwable::class.java.getMethod(
				"addSuppressed", Throwable::class.java
			)
		} catch (e: NoSuchMethodException) {
			null
		},
		sdkVersion = try {
			val sdkIntField = Class.forName("android.os.Build\$VERSION")
				.getDeclaredField("SDK_INT")
			sdkIntField.get(null) as Int
		} catch (e: NoSuchFieldException) {
			null
		}
	) }

	fun addSuppressedSafely(top: Throwable, exception: Throwable) {
		// addSuppressed rejects self-suppression, so the same instance is ignored.
		if (top === exception) return
		val sdkInt = reflectionCache.sdkVersion
		// Below API 19 the method is called reflectively; if lookup failed, nothing is recorded.
		if (sdkInt != null && sdkInt < 19) {
			// Call addSuppressed using reflection
			reflectionCache.addSuppressedMethod?.invoke(top, exception)
			return
		}
		top.addSuppressed(exception)
	}

	private var cache : t3.s_2? = null

	/**
	 * Synchronized keeps concurrent first calls from creating the cache twice.
	 */
	@Synchronized
	fun lookup(key: app.util.X7): u3.c8 {
		if (cache == null) {
			cache = t3.s_2(1)
		}
		val c = cache!!
		return c.c(key) as u3.c8
	}
}
