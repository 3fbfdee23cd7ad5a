/*
 * A plain HashMap of site records keyed by host; put replaces any earlier record for the same
 * host.
 */
package com.xb.xboardnext.web

import com.xb.xboardnext.vo.SearchVo

/** The search tab's site records by host, as the tab last drew them. */
object FavoriteCache {
    val cache = HashMap<String, SearchVo>()

    fun put(host: String, vo: SearchVo) {
        cache[host] = vo
    }
}
