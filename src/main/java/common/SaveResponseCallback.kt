package common

/** Two values handed on together; kind tells their use. */
class SaveResponseCallback(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?)
