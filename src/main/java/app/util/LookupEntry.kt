package app.util

/** The value ThrowableUtil.lookup keeps for one key. */
class LookupEntry(@JvmField val key: LookupKey)
