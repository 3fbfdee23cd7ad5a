/*
 * Validates the transfer or withdraw dialog, then posts its fields as JSON. The caller's params
 * map is filled in place, and its "type" entry picks the endpoint template from fragment.apiUrls.
 * The response goes to ResponseCallback together with isTransfer, the same map and the confirm
 * button.
 */
package app.home

import android.view.View
import android.widget.Button
import android.widget.EditText
import app.callback.ResponseCallback
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import kotlin.jvm.internal.Ref

class TransferSubmitListener(
    private val isTransfer: Boolean,
    private val amountInput: EditText,
    private val activity: MainActivity,
    private val params: LinkedHashMap<String, Any?>,
    private val accountInput: EditText,
    private val withdrawMethod: Ref.ObjectRef<Any?>,
    private val fragment: InviteFragment,
    private val rootView: View
) : View.OnClickListener {


    override fun onClick(v: View?) {
        if (isTransfer) {
            // Non-numeric, zero or negative input is rejected with a warning toast before anything
            // is sent.
            val amount = amountInput.text.toString().toDoubleOrNull()
            if (amount == null || amount <= 0) {
                activity.showToaskWarning("请输入转入金额")
                return
            }
            // The amount is sent multiplied by 100 as a Double, so an input of 12.5 becomes
            // 1250.0.
            params["transfer_amount"] = amount * 100
        } else {
            if (accountInput.text.isBlank()) {
                activity.showToaskWarning("请输入提现账号")
                return
            }
            // withdrawMethod is a shared Ref, so the value sent is whatever was last assigned to
            // it when the click happens.
            params["withdraw_method"] = withdrawMethod.element
            params["withdraw_account"] = accountInput.text.toString()
        }

        val confirmBtn = rootView.findViewById<Button>(R.id.transfer_confirm)

        val url = fragment.apiUrls.get(params["type"]).toString()
        val endpoint = String.format(url, (fragment.activity as MainActivity?)?.getUrl())

        // Используем type маркер isTransfer для callback
        ApiClient.post(endpoint, JsonHelper.gson.toJson(params),
            ResponseCallback(isTransfer, fragment, params, confirmBtn)
        )
    }
}
