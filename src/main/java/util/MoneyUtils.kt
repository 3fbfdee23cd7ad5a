/*
 * Formats panel amounts held in cents as strings with two decimals, and strips the wrapper from
 * panel answers. Locale.US keeps the decimal point a dot whatever the device locale, so 5 cents
 * gives "0.05".
 */
package util

import com.xb.xboardnext.web.JsonHelper
import java.util.Locale

/** Money figures as the account screens show them: the panel counts in cents. */
object MoneyUtils {
    /** 12345 cents gives "123.45". */
    @JvmStatic
    fun formatCents(cents: Int): String = formatAmount(cents.toDouble())

    /** An amount in cents as yuan with two decimals. */
    @JvmStatic
    fun formatAmount(cents: Double): String = String.format(Locale.US, "%.2f", cents / 100)

    /** The "data" of a panel answer that carries key, else the text as it is. */
    @JvmStatic
    fun unwrap(json: String, key: String): String {
        val map = JsonHelper.toMap(json)
        // With key "status", the text {"status":"success","data":{"codes":[]}} gives {"codes":[]}.
        // If either key is missing, the input comes back unchanged.
        return if (map.containsKey(key) && map.containsKey("data")) JsonHelper.toJson(map["data"]) else json
    }
}
