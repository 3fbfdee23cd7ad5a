package app.util

import androidx.compose.ui.autofill.AndroidContentType

object AutofillUtil {
	/**
	 * Wraps one autofill hint in a single-element set.
	 */
	public fun singleContentType(info: String): AndroidContentType =
		AndroidContentType(
			setOf(info)
		)

	/**
	 * Throws ClassCastException unless contentType is an AndroidContentType.
	 */
	public fun toStringArray(contentType: W.m_2): Array<String> =
		(contentType as AndroidContentType).b.toTypedArray()
}
