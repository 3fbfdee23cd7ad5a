/*
 * Carries a page's fetched strings between threads as public mutable fields. Every field starts as
 * "", so a reader sees an empty string rather than null until a field is filled.
 */
package app.callbacks

/**
 * A page's fetched title and icon, handed between threads. The browser uses title, icon and error;
 * the tab's site dialog uses value (title, then the icon's data URI), value1 (error) and value2 (icon address).
 */
class StringRef {
    @JvmField var value = ""
    @JvmField var value1 = ""
    @JvmField var value2 = ""
    @JvmField var title = ""
    @JvmField var icon = ""
    @JvmField var error = ""
}
