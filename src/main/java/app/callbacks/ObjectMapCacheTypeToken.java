/*
 * Captures Map<String, Object> so that Gson can deserialize into that generic type.
 */
package app.callbacks;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

public final class ObjectMapCacheTypeToken extends TypeToken<Map<String, Object>> {
}
