package app.callbacks;

import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/** Keeps List<Map<String, Object>> readable at runtime through its superclass. */
public final class NameListType extends TypeToken<List<Map<String, Object>>> {
}
