/*
 * Wraps a remote binder so that a caller takes a parcel stamped with the descriptor, writes
 * arguments into it and sends it one way.
 */
package binder

import android.os.IBinder
import android.os.Parcel

/** Sends one-way calls to a remote binder under its interface descriptor. */
open class BinderProxy(private val remote: IBinder, private val descriptor: String) {
    fun obtainParcel(): Parcel {
        val parcel = Parcel.obtain()
        // The interface token goes first; the receiving side checks it before reading any
        // arguments.
        parcel.writeInterfaceToken(descriptor)
        return parcel
    }

    fun transact(parcel: Parcel, code: Int) {
        try {
            // One-way calls return immediately with no reply, so no reply parcel is passed.
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled even when the call throws, so it must not be used after
            // transact.
            parcel.recycle()
        }
    }
}
