package app.util

/** A key for ThrowableUtil.lookup. */
interface LookupKey
