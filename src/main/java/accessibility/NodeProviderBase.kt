package accessibility

/** The platform node provider that answers for a compat provider (before API 26). */
open class NodeProviderBase(@JvmField val compat: Any)

/** The same from API 26 on. */
class NodeProviderApi26(compat: Any) : NodeProviderBase(compat)
