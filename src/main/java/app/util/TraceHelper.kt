/*
 * Checks whether tracing is on and trims section labels to the length tracing accepts.
 */
package app.util

object TraceHelper {
	fun isEnabled(): Boolean = androidx.tracing.Trace.isEnabled()

	/** Trace section names are limited to 127 characters. */
	fun sectionName(label: String): String = if (label.length <= 127) label else label.substring(0, 127)
}
