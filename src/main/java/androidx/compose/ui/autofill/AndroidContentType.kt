package androidx.compose.ui.autofill

/** An autofill content type holding Android's autofill hints. */
class AndroidContentType(@JvmField val androidAutofillHints: Set<String>) : ContentType
