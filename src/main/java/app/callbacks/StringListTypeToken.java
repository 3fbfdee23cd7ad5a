package app.callbacks;

import java.util.List;

import com.google.gson.reflect.TypeToken;

/** Keeps List<String> readable at runtime through its superclass. */
public final class StringListTypeToken extends TypeToken<List<String>> {
}
