package W

/** An autofill content type. */
interface m_2
