/*
 * Call queryProvider, read its nullable Cursor, then call close when finished.
 */
package fonts

import android.database.Cursor
import android.net.Uri

/** Queries a fonts content provider and releases it. */
interface ContentQuery {
    fun queryProvider(uri: Uri, array: Array<String>, array2: Array<String?>): Cursor?

    fun close()
}
