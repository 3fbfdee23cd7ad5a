package t3

import java.util.HashMap

/** Keeps one u3.c8 per key, made on its first lookup. */
class s_2(capacity: Int) : HashMap<Any?, Any?>(capacity) {
	fun c(key: Any?): Any? = getOrPut(key) { u3.c8(key) }
}
