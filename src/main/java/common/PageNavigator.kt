package common

/** The accessibility provider of a pager: host is the pager it moves. */
class PageNavigator(@JvmField val host: Any)
