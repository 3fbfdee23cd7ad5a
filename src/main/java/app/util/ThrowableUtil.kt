/*
 * Attaches suppressed exceptions, choosing a reflective or a direct call by an SDK level that is
 * found once through reflection, and hands out LookupCache entries under a lock.
 */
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
		// Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so that
		// case is skipped.
		if (top === exception) return
		val sdkInt = reflectionCache.sdkVersion
		// Below 19 the reflected Method is used, and if it was not found nothing is recorded. An
		// unknown level takes the direct call.
		if (sdkInt != null && sdkInt < 19) {
			// Call addSuppressed using reflection
			reflectionCache.addSuppressedMethod?.invoke(top, exception)
			return
		}
		top.addSuppressed(exception)
	}

	private var cache : LookupCache? = null

	@Synchronized
	fun lookup(key: LookupKey): LookupEntry {
		// Synchronized so that only one LookupCache is ever created.
		if (cache == null) {
			cache = LookupCache(1)
		}
		return cache!!.getOrCreate(key)
	}
}
