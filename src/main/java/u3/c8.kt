package u3

/** The value ThrowableUtil.lookup keeps for one key. */
class c8(@JvmField val key: Any?)
