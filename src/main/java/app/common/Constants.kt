/*
 * Holds the subscription URL pattern that String.format fills.
 */
package app.common

object Constants {
    /** Base URL, URL-encoded engine version, token. */
    const val SUBSCRIBE_FORMAT = "%s/api/v1/client/subscribe?flag=sing-box%s&token=%s"
}
