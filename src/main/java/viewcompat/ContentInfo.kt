/*
 * A builder contract for content info: set the link URI, flags and extras, then build returns a
 * ContentInfoWrapper that holds a CompatHolder.
 */
package viewcompat

import android.net.Uri
import android.os.Bundle
import compat.CompatHolder

/** A built content info. */
class ContentInfoWrapper(@JvmField val compat: CompatHolder)

interface ContentInfoBuilder {
    fun build(): ContentInfoWrapper

    fun setLinkUri(uri: Uri)

    fun setFlags(i: Int)

    fun setExtras(bundle: Bundle)
}
