/*
 * Converts HTML to styled text and reads an outbound map's server fields with defaults, so callers
 * never get null.
 */
package app.utils

import android.text.Html
import android.text.Spanned

object HtmlUtils {
    /**
     * Legacy mode separates block elements with blank lines. This overload requires API 24.
     */
    fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    /** An outbound's server address ("" when it has none, as selectors and direct outbounds). */
    fun getServer(outbound: Map<*, *>): Any = outbound["server"] ?: ""

    /** An outbound's server port (0 when it has none). */
    fun getServerPort(outbound: Map<*, *>): Any = outbound["server_port"] ?: 0
}
