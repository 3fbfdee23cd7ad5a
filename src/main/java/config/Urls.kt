/*
 * Format strings for String.format. The first %s takes the base URL, and later ones take email,
 * type or host in the written order. adList takes only the base URL.
 */
package config

/** Search-tab paths: format strings whose first %s is the panel's base URL. */
object Urls {
    const val adList = "%s/api/openapi/usconf/client/ad/list"
    const val searchInit = "%s/api/usconf/client/conf/user/search/init?email=%s"
    const val searchList = "%s/api/usconf/client/conf/user/search/list?email=%s"
    const val saveByType = "%s/api/usconf/client/conf/user/search/save?type=%s"
    const val saveByHost = "%s/api/usconf/client/conf/user/search/save?host=%s&email=%s"
}
