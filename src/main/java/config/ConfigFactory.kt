package config

import inject.ValueProvider

/** Builds a configuration part from a provider; kind tells which. */
class ConfigFactory(@JvmField val source: ValueProvider, @JvmField val kind: Int)
