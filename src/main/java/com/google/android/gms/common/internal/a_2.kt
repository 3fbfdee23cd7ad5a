package com.google.android.gms.common.internal

/** A service client; q() gives the connected service's proxy. */
abstract class a_2 {
    abstract fun q(): Any?
}
