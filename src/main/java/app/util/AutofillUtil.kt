/*
 * Wraps one autofill hint as an AndroidContentType and unwraps a ContentType into an array of its
 * Android hints.
 */
package app.util

import androidx.compose.ui.autofill.AndroidContentType
import androidx.compose.ui.autofill.ContentType

object AutofillUtil {
	public fun singleContentType(info: String): AndroidContentType =
		AndroidContentType(
			setOf(info)
		)

	public fun toStringArray(contentType: ContentType): Array<String> =
		(contentType as AndroidContentType).androidAutofillHints.toTypedArray()
}
