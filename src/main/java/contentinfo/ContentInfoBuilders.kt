/*
 * Wraps creation of the platform ContentInfo.Builder and its setters in plain functions, each
 * changing the builder in place. ContentInfo exists only from API 31, so callers must check the
 * SDK level first.
 */
package contentinfo

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

/** The platform ContentInfo.Builder calls (API 31). */
object ContentInfoBuilders {
    fun create(data: ClipData, source: Int): ContentInfo.Builder = ContentInfo.Builder(data, source)

    fun setLinkUri(builder: ContentInfo.Builder, uri: Uri) {
        builder.setLinkUri(uri)
    }

    fun setFlags(builder: ContentInfo.Builder, flags: Int) {
        builder.setFlags(flags)
    }

    fun setExtras(builder: ContentInfo.Builder, extras: Bundle) {
        builder.setExtras(extras)
    }
}
