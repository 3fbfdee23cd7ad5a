/*
 * Handles the answer to a second fetch of the subscription. It passes the outbounds to the
 * fragment's parser with the cache keys and lists it was given, then asks the activity to open the
 * source URL.
 */
package app.subscribe

import app.callbacks.HomeFragment
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.OptionsVo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** The subscription fetched again as the engine's client: its outbounds are read as fetchSubscription reads them. */
class SubscribeCallback(
    private val result: String, private val fragment: HomeFragment, private val flags: List<Map<String, Any?>>,
    private val options: ArrayList<OptionsVo>, private val optionsCacheKey: String, private val contentCacheKey: String,
    private val url: String
) : Callback {
    /**
     * A failed fetch is only printed, so cached options stay as they were.
     */
    override fun onFailure(call: Call, e: IOException) = e.printStackTrace()

    override fun onResponse(call: Call, response: Response) {
        val content = response.body.string()
        // A body without "outbounds" is dropped without notice: nothing is parsed and the source
        // is not opened.
        if (!content.contains("outbounds")) return
        // Parsing finishes before openSource runs, so the source opens with the updated options in
        // place.
        fragment.parseOutbounds(content, optionsCacheKey, contentCacheKey, flags, options)
        (fragment.activity as MainActivity?)?.openSource(url)
    }
}
