package app.callbacks;

import java.util.Map;

import K4.a_2;

/**
 * This empty subclass keeps Map<String, Object> readable at runtime through its superclass.
 */
public final class ObjectMapTypeToken extends a_2<Map<String, Object>> {
}
