package common

/** Three values handed on together; kind tells their use. */
class TripleAction(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val kind: Int)
