package androidx.compose.ui.autofill

/** An autofill content type. */
interface ContentType
