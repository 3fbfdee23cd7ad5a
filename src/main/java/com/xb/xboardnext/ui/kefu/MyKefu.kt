/*
 * Shows the account's open support ticket as chat lines and posts new messages to it.
 * refreshMessages finds the first open ticket, stores its id in ticketId, fetches that ticket's
 * messages and rebuilds the list on the UI thread. sendMessage reads ticketId to choose between
 * opening a ticket and replying, then refreshes. The polling timer starts once the views are bound
 * and is cancelled with the view.
 */
package com.xb.xboardnext.ui.kefu

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.callbacks.EditorActionHandler
import app.callbacks.PollingCountDownTimer
import app.callbacks.ScrollRunnable
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import handlers.BodyCallback
import java.io.File

/** Support chat: the account's open ticket with the staff; new replies arrive by polling. */
class MyKefu : Fragment(R.layout.fragment_kefu) {
    lateinit var scrollView: NestedScrollView
    private lateinit var messages: LinearLayout
    private lateinit var input: EditText
    val countDownTimer = PollingCountDownTimer(this, 30_000, 3_000, 2)
    /**
     * Null until a refresh finds an open ticket; while it is null, a send opens a new ticket.
     */
    private var ticketId: String? = null

    fun requireMainActivity(): MainActivity = requireActivity() as MainActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        scrollView = view.findViewById(R.id.kefu_scroll)
        messages = view.findViewById(R.id.kefu_messages)
        input = view.findViewById(R.id.kefu_input)
        input.setOnEditorActionListener(EditorActionHandler(1, this))
        view.findViewById<View>(R.id.kefu_send).setOnClickListener { sendMessage("", null) }
        refreshMessages()
        countDownTimer.start()
    }

    override fun onDestroyView() {
        countDownTimer.cancel()
        super.onDestroyView()
    }

    /** Sends [text], or the typed text when it is empty: a new ticket first, then replies to it. */
    fun sendMessage(text: String, file: File?) {
        val main = requireMainActivity()
        // The send button passes "", so it sends whatever was typed in the box.
        val message = text.ifEmpty { input.text.toString() }
        if (message.isBlank()) {
            main.showToaskWarning("请输入消息")
            return
        }
        val id = ticketId
        val body = if (id == null) mapOf("subject" to "在线客服", "level" to 1, "message" to message) else mapOf("id" to id, "message" to message)
        input.setText("")
        // With ticketId null, the body has subject, level 1 and the message and goes to save. With
        // ticketId "42", it has the id and the message and goes to reply.
        ApiClient.post("${main.url}/api/us/client/v1/user/ticket/" + if (id == null) "save" else "reply", JsonHelper.toJson(body)) {
            main.runOnUiThread { refreshMessages() }
        }
    }

    fun refreshMessages() {
        val main = activity as MainActivity? ?: return
        // Parsed JSON numbers arrive as Doubles, hence the match on status 0.0. With no data list
        // or no open ticket the callback returns, and the lines already shown stay.
        ApiClient.get("${main.url}/api/us/client/v1/user/ticket/fetch", BodyCallback { list ->
            val open = (JsonHelper.toMap(list)["data"] as List<*>?)?.map { it as Map<*, *> }?.firstOrNull { it["status"] == 0.0 } ?: return@BodyCallback
            // An id of 42.0 becomes "42", the form used in the detail query and in replies.
            ticketId = (open["id"] as Double).toLong().toString()
            ApiClient.get("${main.url}/api/us/client/v1/user/ticket/fetch?id=$ticketId", BodyCallback { detail ->
                val rows = (JsonHelper.toMap(detail)["data"] as Map<*, *>?)?.get("message") as List<*>? ?: return@BodyCallback
                main.runOnUiThread { show(rows.map { it as Map<*, *> }) }
            })
        })
    }

    private fun show(rows: List<Map<*, *>>) {
        // The reply can land after the view is destroyed; drawing is then skipped.
        if (view == null) return
        messages.removeAllViews()
        for (row in rows) {
            // Only an is_me of 1.0 counts as the account's own line, shown at the end side; any
            // other value is shown as staff.
            val mine = row["is_me"] == 1.0
            messages.addView(TextView(context).apply {
                text = (if (mine) "我：" else "客服：") + row["message"]
                gravity = if (mine) Gravity.END else Gravity.START
            })
        }
        scrollView.post(ScrollRunnable(false, this, 1))
    }

    fun showImage(bitmap: Bitmap, file: File) {
        AlertDialog.Builder(requireMainActivity()).setView(ImageView(context).apply { setImageBitmap(bitmap) }).show()
    }
}
