/*
 * Writes binders and nullable parcelables so the reader can rebuild them in the same order.
 */
package binder

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

object ParcelWriter {
    fun writeBinder(parcel: Parcel, binder: IBinder?) {
        // A null binder is written as null and read back as null.
        parcel.writeStrongBinder(binder)
    }

    /** A presence flag (0 or 1), then the value itself. */
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        // The reader must read the int flag first and read the value only when the flag is 1.
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
