// A stand-in for the subscription panel server the app talks to (the real one can't be had here).
// A small HTTP server on 127.0.0.1 with in-memory state and the panel's own rules: accounts with
// passwords and e-mail codes, sign-in tokens, user info with traffic figures, a sing-box subscription
// built from its node list (each node a local port that accepts connections, so latency tests work),
// plans, payment methods, coupons and orders, invite codes and commission, withdrawals, notices with
// read marks, support tickets, search records, ads, client config, the newest version and a few pages.
// Routes are exact paths (below); "/api/us/client/v1/..." is served as "/api/v1/...". User routes need
// the auth_data that sign-in returns, in the Authorization header (or an auth_data query parameter).
// It can't mail or take payments: codeFor() reads the e-mail code it logged, and only markPaid()
// (a test's own call) marks an order paid; checkout always leaves the order waiting with a payment link.
package panel

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlin.concurrent.thread

typealias Obj = MutableMap<String, Any?>

class PanelServer private constructor(private val http: HttpServer) {
    val url: String get() = "http://127.0.0.1:${http.address.port}"
    private val gson = GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val ids = AtomicInteger(100)

    class User(val id: Int, val email: String, var password: String, val inviterId: Int?) {
        val token = uuid().replace("-", "")
        val uuid = uuid()
        val createdAt = now()
        var u = 0L; var d = 0L; var transferEnable = 0L; var expiredAt: Long? = null; var planId: Int? = null
        var balance = 0L; var commissionBalance = 0L; var withdrawing = 0L
        val codes = mutableListOf<Obj>(); val readNotices = mutableSetOf<Int>(); val coupons = mutableListOf<Obj>()
        val searches = mutableListOf<Obj>(); val withdrawals = mutableListOf<Obj>(); val tickets = mutableListOf<Obj>()
        val couponUses = mutableMapOf<String, Int>()
    }

    /** One request: path, query and body fields, and the signed-in user (null on open routes). */
    class Req(val query: Map<String, String>, val body: Map<String, Any?>, val user: User?) {
        fun arg(name: String): String = (body[name] ?: query[name])
            ?.let { if (it is Double && it % 1 == 0.0) it.toLong().toString() else it.toString() } ?: ""
        val me get() = user!!
    }

    class Reply(val status: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

    private val users = linkedMapOf<String, User>()
    private val codes = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, User>()
    private val orders = linkedMapOf<String, Obj>()
    private val commissionLog = mutableListOf<Obj>()
    private val sharedToken = uuid().replace("-", "")

    private val nodeSockets = listOf("🇭🇰 香港 01", "🇯🇵 日本 01", "🇸🇬 新加坡 01", "🇺🇸 美国 01", "🇹🇼 台湾 01").map { name ->
        val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) { while (!socket.isClosed) runCatching { socket.accept().close() } }
        name to socket
    }

    private val plans = listOf(
        plan(1, 1, "基础套餐", 100, "month_price" to 1000, "quarter_price" to 2800, "year_price" to 10000),
        plan(2, 1, "高级套餐", 300, "month_price" to 2500, "quarter_price" to 7000, "year_price" to 25000),
        plan(3, 2, "流量包 50G", 50, "onetime_price" to 1500),
    )
    private val planGroups = mapOf(
        "group1" to mapOf("sid" to "1", "name" to "周期套餐", "ids" to listOf("1", "2")),
        "group2" to mapOf("sid" to "2", "name" to "流量包", "ids" to listOf("3")),
    )
    private val periods = mapOf("month_price" to 1, "quarter_price" to 3, "half_year_price" to 6, "year_price" to 12, "onetime_price" to 0)
    private val payments = listOf(
        mutableMapOf("id" to 1, "name" to "支付宝", "payment" to "AlipayF2F", "icon" to "", "handling_fee_percent" to "2.5", "handling_fee_fixed" to 0, "type" to 0),
        mutableMapOf("id" to 2, "name" to "USDT", "payment" to "CoinPayments", "icon" to "", "handling_fee_percent" to null, "handling_fee_fixed" to 100, "type" to 1),
    )
    private val coupons = listOf<Obj>(
        mutableMapOf("id" to 1, "name" to "新用户九折", "code" to "WELCOME10", "type" to 2, "value" to 10, "limit_use" to 100,
            "limit_use_with_user" to 1, "limit_plan_ids" to null, "started_at" to now() - 86400, "ended_at" to now() + 30 * 86400),
        mutableMapOf("id" to 2, "name" to "立减5元", "code" to "SAVE5", "type" to 1, "value" to 500, "limit_use" to null,
            "limit_use_with_user" to null, "limit_plan_ids" to listOf("2"), "started_at" to now() - 86400, "ended_at" to now() + 7 * 86400),
    )
    private val notices = mutableListOf<Obj>()
    private val ads = listOf(Color(0x3F51B5), Color(0xFF9800), Color(0x4CAF50)).mapIndexed { i, c ->
        mapOf("id" to i + 1, "name" to "Ad ${i + 1}", "content" to "<img src=\"data:image/png;base64,${Base64.getEncoder().encodeToString(png(c, 64, 24))}\" width=\"100%\">")
    }
    private val icon = png(Color(0x1E88E5), 16, 16)

    init {
        addNotice("欢迎使用", "欢迎！遇到问题可在工单中联系我们。")
    }

    // ---- test hooks ----

    /** The e-mail code last issued (and logged) for [email]. */
    fun codeFor(email: String): String? = synchronized(this) { codes[email] }

    /** Marks a waiting order paid, as the payment provider's callback would: opens the plan and pays commission. */
    fun markPaid(tradeNo: String): Boolean = synchronized(this) {
        val o = orders[tradeNo]?.takeIf { it["status"] == 0 } ?: return false
        val user = users.values.first { it.id == o["user_id"] }
        val plan = plans.first { it["id"] == o["plan_id"] }
        val months = periods.getValue(o["period"] as String)
        o["status"] = 3; o["paid_at"] = now(); o["updated_at"] = now()
        if (months == 0) user.transferEnable += plan["transfer_enable"] as Long else {
            val from = user.expiredAt?.takeIf { it > now() && user.planId == plan["id"] } ?: now()
            user.expiredAt = from + months * 30 * 86400L
            user.planId = plan["id"] as Int; user.transferEnable = plan["transfer_enable"] as Long; user.u = 0; user.d = 0
        }
        val inviter = users.values.firstOrNull { it.id == user.inviterId }
        if (inviter != null) {
            val amount = (o["total_amount"] as Long) * COMMISSION_RATE / 100
            inviter.commissionBalance += amount
            o["commission_balance"] = amount
            commissionLog += mutableMapOf("id" to ids.incrementAndGet(), "invite_user_id" to inviter.id, "trade_no" to tradeNo,
                "order_amount" to o["total_amount"], "get_amount" to amount, "created_at" to now())
        }
        true
    }

    /** Publishes a new notice. */
    fun addNotice(title: String, content: String) = synchronized(this) {
        notices += mutableMapOf("id" to ids.incrementAndGet(), "title" to title, "content" to content, "created_at" to now(), "show" to 1)
    }

    /** Support staff answer the newest ticket of [email]. */
    fun staffReply(email: String, message: String) = synchronized(this) {
        val t = users.getValue(email).tickets.last()
        messages(t) += msg(t, 0, message); t["reply_status"] = 0; t["updated_at"] = now()
    }

    /** Adds used traffic to an account (bytes), as the nodes would report it. */
    fun addTraffic(email: String, up: Long, down: Long) = synchronized(this) { users.getValue(email).apply { u += up; d += down } }
    fun addBalance(email: String, cents: Long) = synchronized(this) { users.getValue(email).apply { balance += cents } }

    fun stop() {
        http.stop(0)
        nodeSockets.forEach { it.second.close() }
    }

    // ---- replies ----

    private fun json(status: Int, body: Any?) = Reply(status, gson.toJson(body).toByteArray())
    private fun ok(data: Any?) = json(200, mapOf("data" to data))
    private fun fail(status: Int, message: String) = json(status, mapOf("message" to message))
    /** Reply of the app's own (usconf/openapi) endpoints. */
    private fun res(data: Any?, success: Boolean = true, message: String? = null) = json(200, mapOf("success" to success, "data" to data, "message" to message))
    private fun page(title: String, text: String) = Reply(200,
        ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title><link rel=\"icon\" href=\"/favicon.png\"></head>" +
            "<body><h1>$title</h1><p>$text</p></body></html>").toByteArray(), "text/html; charset=utf-8")

    // ---- rules ----

    private fun signIn(user: User): Reply {
        val authData = "Bearer " + uuid().replace("-", "")
        sessions[authData] = user
        return ok(mapOf("token" to user.token, "is_admin" to 0, "auth_data" to authData))
    }

    private fun checkCode(r: Req): Reply? {
        val email = r.arg("email")
        return when {
            email.isBlank() || r.arg("password").isBlank() -> fail(422, "邮箱和密码不能为空")
            codes[email] == null || codes[email] != r.arg("email_code") -> fail(400, "邮箱验证码有误")
            else -> { codes.remove(email); null }
        }
    }

    private fun resetPassword(r: Req): Reply? {
        val user = users[r.arg("email")]
        return checkCode(r) ?: if (user == null) fail(400, "该邮箱不存在系统中") else {
            // The password is kept and later compared as plain text, whereas the real panel stores
            // and checks a hash.
            user.password = r.arg("password")
            sessions.values.removeIf { it === user }
            null
        }
    }

    private fun userInfo(u: User) = mapOf(
        "email" to u.email, "uuid" to u.uuid, "transfer_enable" to u.transferEnable, "u" to u.u, "d" to u.d,
        "expired_at" to u.expiredAt, "plan_id" to u.planId, "balance" to u.balance, "commission_balance" to u.commissionBalance,
        "commission_rate" to COMMISSION_RATE, "created_at" to u.createdAt, "last_login_at" to now(), "banned" to 0,
        "remind_expire" to 1, "remind_traffic" to 1, "discount" to null, "telegram_id" to null, "avatar_url" to "", "token" to u.token
    )

    private fun valid(u: User) = u.planId != null && (u.expiredAt ?: Long.MAX_VALUE) > now() && u.u + u.d < u.transferEnable

    private fun subscribeInfo(u: User) = userInfo(u) + mapOf("subscribe_url" to "$url/api/v1/client/subscribe?token=${u.token}",
        "plan" to plans.firstOrNull { it["id"] == u.planId }, "reset_day" to null)

    /** sing-box outbounds from the node list; the first two carry the traffic left and the expiry, as panels add them. */
    private fun subscription(u: User?): Map<String, Any?> {
        fun node(tag: String, port: Int) = mapOf("type" to "shadowsocks", "tag" to tag, "server" to "127.0.0.1", "server_port" to port,
            "method" to "aes-128-gcm", "password" to (u?.uuid ?: sharedToken))
        val nodes = nodeSockets.map { node(it.first, it.second.localPort) }
        if (u == null) return mapOf("outbounds" to nodes.map { it + ("tag" to "${it["tag"]} 分享") })
        val left = (u.transferEnable - u.u - u.d).coerceAtLeast(0) / 1073741824.0
        val info = listOf(node("剩余流量：%.2f GB".format(left), nodeSockets[0].second.localPort),
            node("套餐到期：" + (u.expiredAt?.let { SimpleDateFormat("yyyy-MM-dd").format(Date(it * 1000)) } ?: "长期有效"), nodeSockets[0].second.localPort))
        return mapOf("outbounds" to info + if (valid(u)) nodes else emptyList())
    }

    private fun couponError(c: Obj?, u: User, planId: String): String? = when {
        c == null -> "优惠券无效"
        (c["limit_use"] as Int?)?.let { it <= 0 } == true -> "优惠券已无可用次数"
        now() < c["started_at"] as Long -> "优惠券还未到可用时间"
        now() > c["ended_at"] as Long -> "优惠券已过期"
        planId.isNotBlank() && (c["limit_plan_ids"] as List<*>?)?.contains(planId) == false -> "该订阅无法使用此优惠码"
        (c["limit_use_with_user"] as Int?)?.let { (u.couponUses[c["code"]] ?: 0) >= it } == true -> "该优惠券每人只能用${c["limit_use_with_user"]}次"
        else -> null
    }

    private fun saveOrder(r: Req): Reply {
        val u = r.me
        val plan = plans.firstOrNull { it["id"].toString() == r.arg("plan_id") } ?: return fail(400, "该订阅不存在")
        val period = r.arg("period")
        val price = plan[period] as Long? ?: return fail(400, "该订阅周期无法进行购买")
        if (orders.values.any { it["user_id"] == u.id && it["status"] == 0 }) return fail(400, "您有未付款或开通中的订单，请稍后再试或将其取消")
        var discount = 0L
        val code = r.arg("coupon_code")
        if (code.isNotBlank()) {
            val c = coupons.firstOrNull { it["code"] == code }
            couponError(c, u, plan["id"].toString())?.let { return fail(400, it) }
            discount = if (c!!["type"] == 1) minOf(price, (c["value"] as Int).toLong()) else price * (c["value"] as Int) / 100
            c["limit_use"] = (c["limit_use"] as Int?)?.minus(1); u.couponUses.merge(code, 1, Int::plus)
        }
        val balanceAmount = minOf(u.balance, price - discount)
        u.balance -= balanceAmount
        val tradeNo = SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + ids.incrementAndGet()
        orders[tradeNo] = mutableMapOf("id" to ids.get(), "user_id" to u.id, "plan_id" to plan["id"], "period" to period,
            "trade_no" to tradeNo, "total_amount" to price - discount - balanceAmount, "discount_amount" to discount,
            "balance_amount" to balanceAmount, "surplus_amount" to 0L, "handling_amount" to 0L, "coupon_code" to code.ifBlank { null },
            "type" to if (u.planId == plan["id"]) 2 else 1, "status" to 0, "payment_id" to null, "created_at" to now(), "updated_at" to now())
        return ok(tradeNo)
    }

    private fun checkout(r: Req): Reply {
        val o = orders[r.arg("trade_no")]?.takeIf { it["user_id"] == r.me.id } ?: return fail(400, "订单不存在")
        if (o["status"] != 0) return fail(400, "订单已支付或已取消")
        val method = payments.firstOrNull { it["id"].toString() == r.arg("method") } ?: return fail(400, "支付方式不可用")
        val total = o["total_amount"] as Long
        o["handling_amount"] = Math.round(total * ((method["handling_fee_percent"] as String?)?.toDouble() ?: 0.0) / 100) + (method["handling_fee_fixed"] as Int)
        o["payment_id"] = method["id"]
        return json(200, mapOf("type" to method["type"], "data" to "$url/pay?trade_no=${o["trade_no"]}"))
    }

    private fun orderDetail(o: Obj) = o + mapOf("plan" to plans.first { it["id"] == o["plan_id"] })

    private fun inviteSave(r: Req): Reply {
        val u = r.me
        val code = r.arg("code"); val newCode = r.arg("newcode")
        val mine = u.codes.firstOrNull { it["code"] == code }
        when {
            code.isBlank() -> if (u.codes.size >= INVITE_LIMIT) return fail(400, "已达到创建数量上限") else
                u.codes += mutableMapOf("id" to ids.incrementAndGet(), "user_id" to u.id, "code" to uuid().take(8), "status" to 0, "pv" to 0, "created_at" to now())
            mine == null -> return fail(400, "邀请码不存在")
            newCode.isBlank() -> u.codes.remove(mine)
            users.values.any { x -> x.codes.any { it["code"] == newCode } } -> return fail(400, "邀请码已存在")
            else -> mine["code"] = newCode
        }
        return ok(true)
    }

    private fun inviteStat(u: User): List<Long> {
        val logs = commissionLog.filter { it["invite_user_id"] == u.id }
        return listOf(users.values.count { it.inviterId == u.id }.toLong(), logs.sumOf { it["get_amount"] as Long }, 0L,
            COMMISSION_RATE, u.commissionBalance)
    }

    private fun transfer(r: Req): Reply {
        val u = r.me
        val amount = r.arg("transfer_amount").toDoubleOrNull()?.toLong() ?: 0
        if (amount <= 0 || amount > u.commissionBalance) return json(200, mapOf("data" to false, "message" to "推广佣金余额不足"))
        u.commissionBalance -= amount; u.balance += amount
        return ok(true)
    }

    private fun withdraw(r: Req): Reply {
        val u = r.me
        return when {
            r.arg("withdraw_method") !in WITHDRAW_METHODS -> fail(400, "不支持的提现方式")
            r.arg("withdraw_account").isBlank() -> fail(400, "提现账号不能为空")
            u.commissionBalance < WITHDRAW_LIMIT * 100 -> fail(400, "当前系统要求的提现门槛佣金需为${WITHDRAW_LIMIT}CNY")
            else -> { u.withdrawing += u.commissionBalance; u.commissionBalance = 0; ok(true) }
        }
    }

    private fun withdrawalSave(r: Req): Reply {
        val u = r.me
        if (u.withdrawing <= 0) return res(null, false, "没有待提现的佣金")
        u.withdrawals += mutableMapOf("orderNo" to "W" + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + ids.incrementAndGet(),
            "status" to "PAY_WAIT", "payLimit" to r.arg("payLimit"), "payNum" to "%.2f".format(u.withdrawing / 100.0),
            "method" to r.arg("method"), "account" to r.arg("account"), "ctime" to System.currentTimeMillis(), "etime" to null)
        u.withdrawing = 0
        return res(true)
    }

    private fun messages(t: Obj) = t.getValue("message") as MutableList<Obj>
    private fun msg(t: Obj, isMe: Int, text: String) = mutableMapOf<String, Any?>("id" to ids.incrementAndGet(), "ticket_id" to t["id"],
        "is_me" to isMe, "message" to text, "created_at" to now())

    private fun ticket(r: Req) = r.me.tickets.firstOrNull { it["id"].toString() == r.arg("id") }

    private fun noticeRows(u: User) = notices.filter { it["show"] == 1 }.reversed().map {
        mapOf("id" to it["id"].toString(), "read" to if (it["id"] in u.readNotices) "Y" else "N",
            "notice" to mapOf("name" to it["title"], "content" to it["content"], "etime" to (it["created_at"] as Long) * 1000))
    }

    private fun saveSearch(r: Req): Reply {
        val u = r.me
        val host = r.arg("host"); val type = r.arg("type").ifBlank { if (host.isNotBlank()) "fav" else "" }
        val code = r.arg("code").ifBlank { host }
        if (code.isBlank() || type.isBlank()) return res(null, false, "地址和类型不能为空")
        val row = u.searches.firstOrNull { it["id"] == r.arg("id") && r.arg("id").isNotBlank() }
            ?: u.searches.firstOrNull { it["type"] == type && it["code"] == code }
            ?: mutableMapOf<String, Any?>("id" to ids.incrementAndGet().toString()).also { u.searches += it }
        for (k in listOf("name", "value", "ico")) row[k] = r.arg(k).ifBlank { row[k]?.toString() ?: "" }
        row["type"] = type; row["code"] = code; row["host"] = host.ifBlank { code }; row["email"] = u.email
        return res(row)
    }

    // ---- routes ----

    private fun open(): Map<String, (Req) -> Reply> = mapOf(
        "/api/v1/passport/comm/sendEmailVerify" to { r ->
            val email = r.arg("email")
            if (!email.contains('@')) fail(422, "邮箱格式不正确") else {
                // A code here never expires and can be asked for again at once; the real panel
                // keeps it only a few minutes and limits how often one is sent.
                codes[email] = (100000..999999).random().toString()
                println("panel stand-in: e-mail code for $email is ${codes[email]}")
                ok(true)
            }
        },
        "/api/v1/passport/auth/register" to { r ->
            val email = r.arg("email")
            val invite = r.arg("invite_code")
            val inviter = users.values.firstOrNull { u -> u.codes.any { it["code"] == invite } }
            when {
                users.containsKey(email) -> fail(400, "邮箱已在系统中存在")
                invite.isNotBlank() && inviter == null -> fail(400, "邀请码无效")
                else -> checkCode(r) ?: signIn(User(ids.incrementAndGet(), email, r.arg("password"), inviter?.id).also {
                    users[email] = it
                    it.planId = plans[0]["id"] as Int; it.transferEnable = TRIAL_BYTES; it.expiredAt = now() + 86400  // trial plan
                })
            }
        },
        // The login screen's reset form posts here with its e-mail code: the code resets the password first.
        "/api/v1/passport/auth/login" to { r ->
            val user = users[r.arg("email")]
            (if (r.arg("email_code").isNotBlank()) resetPassword(r) else null)
                ?: if (user == null || user.password != r.arg("password")) fail(400, "邮箱或密码错误") else signIn(user)
        },
        "/api/v1/passport/auth/forget" to { r -> resetPassword(r) ?: ok(true) },
        "/api/v1/guest/comm/config" to { _ ->
            ok(mapOf("tos_url" to "$url/terms.html", "is_email_verify" to 1, "is_invite_force" to 0, "email_whitelist_suffix" to 0,
                "is_recaptcha" to 0, "app_description" to "Panel stand-in", "app_url" to url, "logo" to "$url/favicon.png"))
        },
        "/api/v1/guest/plan/fetch" to { _ -> ok(plans) },
        "/api/v1/custom/config" to { r ->
            ok(mapOf(r.arg("key") to when (r.arg("key")) {
                "invite" -> mapOf("commission_withdraw_limit" to WITHDRAW_LIMIT, "commission_withdraw_method" to WITHDRAW_METHODS)
                "plan" -> planGroups
                "setting1" -> "$url/terms.html"
                "setting2" -> "$url/privacy.html"
                else -> null
            }))
        },
        "/api/v1/client/subscribe" to { r ->
            val u = users.values.firstOrNull { it.token == r.arg("token") }
            when {
                // Every token gets sing-box JSON, and no flag parameter or User-Agent is read,
                // though the real panel picks the subscription format from them.
                u != null -> Reply(200, gson.toJson(subscription(u)).toByteArray())
                r.arg("token") == sharedToken -> Reply(200, gson.toJson(subscription(null)).toByteArray())
                else -> fail(403, "token is error")
            }
        },
        "/api/openapi/usconf/client/client/conf/get" to { _ ->
            res(mapOf("webServer" to url, "confServer" to url, "SUBSCRIBE_ENABLE" to true,
                "SUBSCRIBE_URL" to "$url/api/v1/client/subscribe?token=$sharedToken", "version" to VERSION, "remark" to REMARK))
        },
        "/api/openapi/usconf/client/version/get" to { _ -> res(mapOf("version" to VERSION, "remark" to REMARK, "url" to "$url/download.html")) },
        "/api/openapi/usconf/client/ad/list" to { _ -> res(ads) },
        "/privacy.html" to { _ -> page("隐私政策", "本服务仅在内存中保存账户，停止后全部清除。") },
        "/terms.html" to { _ -> page("用户协议", "本服务仅供本机运行与测试使用。") },
        "/" to { _ -> page("Panel stand-in", "A page with a title and an icon.") },
        "/site.html" to { _ -> page("Stand-in Site", "A page with a title and an icon.") },
        // the panel's own user pages: the app hands them its data through window.initData; payment links leave the app
        "/app" to { _ -> page("用户中心", "<span id=\"d\"></span><script>window.initData=function(m){document.getElementById('d').textContent=m}</script>" +
            "<a href=\"alipays://platformapi/startapp\">支付宝支付</a>") },
        "/download.html" to { _ -> page("下载 $VERSION", REMARK) },
        "/pay" to { r ->
            val o = orders[r.arg("trade_no")]
            if (o == null) fail(404, "订单不存在") else page("支付订单 ${o["trade_no"]}",
                if (o["status"] == 0) "待支付：%.2f 元".format(((o["total_amount"] as Long) + (o["handling_amount"] as Long)) / 100.0) else "订单状态 ${o["status"]}")
        },
        "/favicon.png" to { _ -> Reply(200, icon, "image/png") },
        "/favicon.ico" to { _ -> Reply(200, icon, "image/png") },
    )

    private fun authed(): Map<String, (Req) -> Reply> = mapOf(
        "/api/v1/user/info" to { r -> ok(userInfo(r.me)) },
        "/api/v1/user/getSubscribe" to { r -> ok(subscribeInfo(r.me)) },
        "/api/v1/user/stat/getTrafficLog" to { r ->
            ok(if (r.me.u + r.me.d == 0L) emptyList() else listOf(mapOf("u" to r.me.u, "d" to r.me.d, "record_at" to now() / 86400 * 86400, "server_rate" to "1.00")))
        },
        "/api/v1/user/plan/fetch" to { r -> ok(plans.filter { r.arg("id").isBlank() || it["id"].toString() == r.arg("id") }) },
        "/api/v1/user/order/getPaymentMethod" to { _ -> ok(payments) },
        "/api/v1/user/order/save" to { r -> saveOrder(r) },
        "/api/v1/user/order/checkout" to { r -> checkout(r) },
        "/api/v1/user/order/detail" to { r ->
            orders[r.arg("trade_no")]?.takeIf { it["user_id"] == r.me.id }?.let { ok(orderDetail(it)) } ?: fail(400, "订单不存在")
        },
        "/api/v1/user/order/check" to { r -> orders[r.arg("trade_no")]?.takeIf { it["user_id"] == r.me.id }?.let { ok(it["status"]) } ?: fail(400, "订单不存在") },
        "/api/v1/user/order/fetch" to { r ->
            ok(orders.values.filter { it["user_id"] == r.me.id && (r.arg("status").isBlank() || it["status"].toString() == r.arg("status")) }.reversed().map { orderDetail(it) })
        },
        "/api/v1/user/order/cancel" to { r ->
            val o = orders[r.arg("trade_no")]?.takeIf { it["user_id"] == r.me.id }
            if (o == null || o["status"] != 0) fail(400, "只能取消待支付的订单") else {
                o["status"] = 2; r.me.balance += o["balance_amount"] as Long; ok(true)
            }
        },
        "/api/v1/user/coupon/check" to { r ->
            val c = coupons.firstOrNull { it["code"] == r.arg("code") }
            couponError(c, r.me, r.arg("plan_id"))?.let { fail(400, it) } ?: ok(c)
        },
        "/api/v1/user/invite/fetch" to { r -> ok(mapOf("codes" to r.me.codes, "stat" to inviteStat(r.me))) },
        "/api/v1/user/invite/save" to { r -> inviteSave(r) },
        "/api/v1/user/invite/details" to { r ->
            val size = r.arg("page_size").toIntOrNull() ?: 10
            val logs = commissionLog.filter { it["invite_user_id"] == r.me.id }.reversed()
            json(200, mapOf("data" to logs.drop(((r.arg("current").toIntOrNull() ?: 1) - 1) * size).take(size), "total" to logs.size))
        },
        "/api/v1/user/transfer" to { r -> transfer(r) },
        "/api/v1/user/ticket/withdraw" to { r -> withdraw(r) },
        "/api/v1/user/ticket/fetch" to { r ->
            val t = ticket(r)
            if (r.arg("id").isBlank()) ok(r.me.tickets.reversed().map { it - "message" }) else if (t == null) fail(400, "工单不存在") else {
                t["reply_status"] = 1; ok(t)
            }
        },
        "/api/v1/user/ticket/save" to { r ->
            if (r.arg("message").isBlank()) fail(422, "消息不能为空") else {
                val t = mutableMapOf<String, Any?>("id" to ids.incrementAndGet(), "user_id" to r.me.id, "subject" to r.arg("subject").ifBlank { "在线客服" },
                    "level" to (r.arg("level").toIntOrNull() ?: 1), "status" to 0, "reply_status" to 1, "created_at" to now(), "updated_at" to now())
                t["message"] = mutableListOf(msg(t, 1, r.arg("message"))); r.me.tickets += t; ok(true)
            }
        },
        "/api/v1/user/ticket/reply" to { r ->
            val t = ticket(r)
            when {
                t == null || t["status"] != 0 -> fail(400, "工单不存在或已关闭")
                r.arg("message").isBlank() -> fail(422, "消息不能为空")
                else -> { messages(t) += msg(t, 1, r.arg("message")); t["updated_at"] = now(); ok(true) }
            }
        },
        "/api/v1/user/ticket/close" to { r -> ticket(r)?.let { it["status"] = 1; ok(true) } ?: fail(400, "工单不存在") },
        "/api/v1/user/notice/fetch" to { _ -> ok(notices.filter { it["show"] == 1 }.reversed()) },
        "/api/usconf/client/user/notice/list" to { r -> res(noticeRows(r.me)) },
        "/api/usconf/client/user/notice/update" to { r ->
            if (notices.none { it["id"].toString() == r.arg("id") }) res(false, false, "公告不存在") else { r.me.readNotices += r.arg("id").toInt(); res(true) }
        },
        "/api/usconf/client/conf/user/info/get" to { r ->
            val unread = noticeRows(r.me).filter { it["read"] == "N" }
            res(userInfo(r.me) + mapOf("notice" to unread.size, "kefu" to r.me.tickets.count { it["reply_status"] == 0 }, "coupon" to r.me.coupons.size,
                "news" to unread.firstOrNull()?.let { mapOf("group" to "notice", "title" to (it["notice"] as Map<*, *>)["name"], "text" to (it["notice"] as Map<*, *>)["content"], "count" to unread.size) }))
        },
        "/api/usconf/client/conf/user/coupon/save" to { r ->
            val c = coupons.firstOrNull { it["code"] == r.arg("code") }
            when {
                c == null -> res(false, false, "优惠券无效")
                r.me.coupons.any { it["code"] == c["code"] } -> res(false, false, "优惠券已领取")
                else -> { r.me.coupons += r.body.toMutableMap().also { it["email"] = r.me.email }; res(true) }
            }
        },
        "/api/usconf/client/conf/user/coupon/list" to { r ->
            res(r.me.coupons.map { saved ->
                val c = coupons.first { it["code"] == saved["code"] }
                saved + ("limitUse" to ((c["limit_use"] as Int?) ?: -1))
            })
        },
        "/api/usconf/client/conf/user/order/info/save" to { r -> withdrawalSave(r) },
        "/api/usconf/client/conf/user/order/info/query" to { r -> res(r.me.withdrawals.reversed()) },
        "/api/usconf/client/conf/user/order/info/finish" to { r ->
            val w = r.me.withdrawals.firstOrNull { it["orderNo"] == r.arg("orderNo") && it["status"] == "PAY_WAIT" }
            if (w == null) res(false, false, "提现订单不存在或已完成") else { w["status"] = "PAY_DONE"; w["etime"] = System.currentTimeMillis(); res(true) }
        },
        "/api/usconf/client/conf/user/search/init" to { r ->
            if (r.me.searches.isEmpty()) listOf("站点" to "$url/site.html", "帮助" to "$url/terms.html").forEach { (name, code) ->
                r.me.searches += mutableMapOf("id" to ids.incrementAndGet().toString(), "type" to "def", "name" to name, "code" to code,
                    "host" to url, "value" to "", "ico" to "$url/favicon.png", "email" to r.me.email)
            }
            res(r.me.searches)
        },
        "/api/usconf/client/conf/user/search/list" to { r -> res(r.me.searches) },
        "/api/usconf/client/conf/user/search/save" to { r -> saveSearch(r) },
        "/api/usconf/client/conf/user/search/delete" to { r -> res(r.me.searches.removeIf { it["id"] == r.arg("id") }) },
    )

    private val openRoutes = open()
    private val userRoutes = authed()

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath.replace(Regex("^/api/us/client/v1/"), "/api/v1/").replace(Regex("(?<=.)/$"), "")
            val query = form(ex.requestURI.rawQuery)
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            @Suppress("UNCHECKED_CAST")
            val body = if (text.trimStart().startsWith("{")) gson.fromJson(text, Map::class.java) as Map<String, Any?> else form(text)
            val auth = ex.requestHeaders.getFirst("Authorization") ?: query["auth_data"]
            synchronized(this) {
                val user = auth?.let { sessions[it] ?: sessions["Bearer $it"] }
                val openRoute = openRoutes[path]
                val userRoute = userRoutes[path]
                when {
                    openRoute != null -> openRoute(Req(query, body, null))
                    userRoute == null -> fail(404, "Not found: $path")
                    user == null -> fail(403, "未登录或登陆已过期")
                    else -> userRoute(Req(query, body, user))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            fail(500, e.toString())
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    companion object {
        const val COMMISSION_RATE = 10L
        const val WITHDRAW_LIMIT = 100
        const val INVITE_LIMIT = 5
        const val TRIAL_BYTES = 10L * 1073741824
        const val VERSION = "9.9.9"
        const val REMARK = "1. 新增线路\n2. 修复已知问题"
        val WITHDRAW_METHODS = listOf("支付宝", "USDT", "Paypal")

        fun now() = System.currentTimeMillis() / 1000
        fun uuid() = UUID.randomUUID().toString()

        fun plan(id: Int, group: Int, name: String, gb: Long, vararg prices: Pair<String, Int>): Obj = mutableMapOf<String, Any?>(
            "id" to id, "group_id" to group, "name" to name, "content" to "$gb GB 流量", "transfer_enable" to gb * 1073741824,
            "show" to 1, "renew" to 1, "sort" to id, "reset_price" to null, "speed_limit" to null, "device_limit" to null,
        ).apply { for (p in listOf("month_price", "quarter_price", "half_year_price", "year_price", "onetime_price")) this[p] = null; prices.forEach { this[it.first] = it.second.toLong() } }

        fun png(c: Color, w: Int, h: Int): ByteArray {
            val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = c; fillRect(0, 0, w, h); dispose() }
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }

        fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }

        fun start(port: Int = 0): PanelServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = PanelServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }
    }
}

/** Starts the stand-in on port 8848 (or the first argument) until the process is stopped. */
fun main(args: Array<String>) {
    val server = PanelServer.start(args.firstOrNull()?.toInt() ?: 8848)
    println("panel stand-in listening at ${server.url}")
}
