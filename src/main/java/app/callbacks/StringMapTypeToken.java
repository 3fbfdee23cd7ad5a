/*
 * Captures Map<String, ? extends String> so that Gson can deserialize string-valued maps.
 */
package app.callbacks;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

public final class StringMapTypeToken extends TypeToken<Map<String, ? extends String>> {
}
