package collection

import androidx.collection.LongSparseArray

/** A map from long keys to values; a null capacity takes the default. */
class LongObjectMap(capacity: Int?) : LongSparseArray<Any?>(capacity ?: 10)
