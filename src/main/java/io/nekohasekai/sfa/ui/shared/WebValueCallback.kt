/*
 * Receives a string value and dispatches on kind. For kind 0 it passes the value to
 * AbstractActivity.resetShowMsgFlag for the activity held in p. For any other kind it treats the
 * value as coupon JSON for the NoticeHolder in p and posts it to the server's coupon-save
 * endpoint.
 */
package io.nekohasekai.sfa.ui.shared

import android.webkit.ValueCallback
import callbacks.IndexedCallback
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.CouponVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import notice.NoticeHolder

class WebValueCallback(
    val kind: Int, val p: Any?
) : ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        when (kind) {
            0 -> {
                val activity = p as AbstractActivity<*>
                val ws = value as String
                AbstractActivity.resetShowMsgFlag(activity, ws)
            }
            else -> {
                val itemHolder = p as NoticeHolder;
                val cp = value as String
                try {
                    // A blank value means there is no coupon, and nothing is posted.
                    if (!cp.isBlank()) {
                        var coupon: CouponVo = JsonHelper.gson.fromJson(
                            cp, CouponVo::class.java
                        )
                        val activity = itemHolder.activity as MainActivity?
                        coupon.email = activity?.loginVo?.email.toString()
                        // The start and end fields are scaled by 1000, so 1,500 becomes 1,500,000.
                        coupon.stime = (coupon.started_at * 1000)
                        coupon.etime = (coupon.ended_at * 1000)
                        // Zero or negative limits become -1; for example, a limit_use of 0 gives a
                        // limitUse of -1.
                        coupon.limitUse = if (coupon.limit_use > 0) coupon.limit_use else -1
                        coupon.limitUser = if (coupon.limit_use_with_user > 0) coupon.limit_use_with_user else -1
                        val url = String.format(
                            "%s/api/usconf/client/conf/user/coupon/save",
                            activity?.url
                        )
                        // The reply goes to IndexedCallback with index 15 and the same holder.
                        ApiClient.post(
                            url,
                            JsonHelper.gson.toJson(coupon),
                            IndexedCallback(15, itemHolder)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
