/*
 * Converts JSON through one shared Gson. parse gives null on null input, while parseList and toMap
 * give an empty list or map, so callers iterate without null checks. In toMap, values typed Any
 * come back as Gson's default types, so numbers arrive as Double. toList is parseList under
 * another name, and instance returns the object itself.
 */
package com.xb.xboardnext.web

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The app's one Gson and the JSON conversions its callers share. */
object JsonHelper {
	val gson = Gson()

	val instance: JsonHelper get() = this

	fun <T> parse(type: Class<T>, json: String?): T? = gson.fromJson(json, type)

	fun <T> parseList(type: Class<T>, json: String?): MutableList<T> =
		gson.fromJson<MutableList<T>>(json, TypeToken.getParameterized(MutableList::class.java, type).type) ?: ArrayList()

	fun <T> toList(type: Class<T>, json: String?): MutableList<T> = parseList(type, json)

	fun toMap(json: String?): MutableMap<String, Any?> =
		gson.fromJson<MutableMap<String, Any?>>(json, TypeToken.getParameterized(MutableMap::class.java, String::class.java, Any::class.java).type) ?: LinkedHashMap()

	fun toJson(value: Any?): String = gson.toJson(value)
}
