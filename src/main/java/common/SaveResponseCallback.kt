/*
 * Handles the panel's answer to a saved order. first must be an OrderFragment, or the cast throws.
 * A network failure shows the order network error, and an answer without data shows the answer's
 * message. Otherwise data is stored on the fragment as its order, and checkout runs with the trade
 * number held in second.
 */
package common

import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MyOrderVo
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.JsonHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import order.OrderFragment
import java.io.IOException

/**
 * Two values handed on together; kind tells their use. As a callback, kind 19 takes the saved order's detail
 * (first the OrderFragment, second the trade number) and goes on to its checkout.
 */
class SaveResponseCallback(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        val f = first as OrderFragment
        f.hostActivity()?.showToaskError(f.text(R.string.order_net_error))
    }

    override fun onResponse(call: Call, response: Response) {
        val f = first as OrderFragment
        val result = JsonHelper.parse(ResultVo::class.java, response.body.string())
        if (result?.data == null) {
            f.hostActivity()?.showToaskError(result?.message)
            return
        }
        // data arrives as Gson's generic value, so it is written back to JSON and read again as
        // MyOrderVo.
        f.order = JsonHelper.parse(MyOrderVo::class.java, JsonHelper.toJson(result.data))
        f.checkout(second as String)
    }
}
