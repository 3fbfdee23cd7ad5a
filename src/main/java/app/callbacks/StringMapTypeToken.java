package app.callbacks;

import java.util.Map;

import K4.a_2;

/**
 * This empty subclass keeps Map<String, ? extends String> readable at runtime through its
 * superclass.
 */
public final class StringMapTypeToken extends a_2<Map<String, ? extends String>> {
}
