package androidx.compose.ui.autofill

/** An autofill content type holding Android's autofill hints b. */
class AndroidContentType(@JvmField val b: Set<String>) : W.m_2
