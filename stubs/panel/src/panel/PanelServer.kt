// A stand-in for the subscription panel server the app talks to (the real one can't be had here).
// A small HTTP server on 127.0.0.1 with in-memory state: accounts with passwords and e-mail codes,
// sign-in tokens that the user endpoints require, user info with traffic figures, and the pages the
// login screen shows. It cannot mail: each e-mail code is logged and handed to tests by codeFor().
package panel

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PanelServer private constructor(private val http: HttpServer) {
    val url: String get() = "http://127.0.0.1:${http.address.port}"
    private val gson = Gson()

    class User(val id: Int, val email: String, var password: String, val inviteUserId: Int?) {
        val token = UUID.randomUUID().toString().replace("-", "")
        val uuid = UUID.randomUUID().toString()
        val createdAt = now()
        var u = 0L; var d = 0L; var transferEnable = 0L; var expiredAt: Long? = null; var planId: Int? = null
        var balance = 0; var commissionBalance = 0
    }

    /** One request: method, path, query and body fields, and the signed-in user if any. */
    class Req(val method: String, val path: String, val query: Map<String, String>, val body: Map<String, Any?>, var user: User?) {
        fun arg(name: String): String = (body[name] ?: query[name])?.let { if (it is Double && it % 1 == 0.0) it.toLong().toString() else it.toString() } ?: ""
    }

    class Reply(val status: Int, val body: String, val type: String = "application/json; charset=utf-8")

    private val users = ConcurrentHashMap<String, User>()
    private val codes = ConcurrentHashMap<String, String>()
    private val sessions = ConcurrentHashMap<String, User>()

    /** The e-mail code last issued (and logged) for [email]. */
    fun codeFor(email: String): String? = codes[email]

    fun stop() = http.stop(0)

    private fun ok(data: Any?) = Reply(200, gson.toJson(mapOf("data" to data)))
    private fun fail(status: Int, message: String) = Reply(status, gson.toJson(mapOf("message" to message)))
    private fun page(title: String, text: String) = Reply(200,
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title><link rel=\"icon\" href=\"/favicon.png\"></head><body><h1>$title</h1><p>$text</p></body></html>",
        "text/html; charset=utf-8")

    private fun signIn(user: User): Reply {
        val authData = "Bearer " + UUID.randomUUID().toString().replace("-", "")
        sessions[authData] = user
        return ok(mapOf("token" to user.token, "is_admin" to 0, "auth_data" to authData))
    }

    private fun checkCode(r: Req): Reply? {
        val email = r.arg("email")
        val code = codes[email]
        return when {
            email.isBlank() || r.arg("password").isBlank() -> fail(422, "Email and password are required")
            code == null || code != r.arg("email_code") -> fail(400, "Incorrect email verification code")
            else -> { codes.remove(email); null }
        }
    }

    private fun userInfo(u: User) = mapOf(
        "email" to u.email, "uuid" to u.uuid, "transfer_enable" to u.transferEnable, "u" to u.u, "d" to u.d,
        "expired_at" to u.expiredAt, "plan_id" to u.planId, "balance" to u.balance,
        "commission_balance" to u.commissionBalance, "created_at" to u.createdAt, "last_login_at" to now(),
        "banned" to 0, "remind_expire" to 1, "remind_traffic" to 1, "discount" to null, "commission_rate" to null,
        "telegram_id" to null, "avatar_url" to "", "token" to u.token
    )

    /** Open routes: no sign-in needed. */
    private val open: Map<String, (Req) -> Reply> = mapOf(
        "/api/v1/passport/comm/sendEmailVerify" to { r ->
            val email = r.arg("email")
            if (!email.contains('@')) fail(422, "Invalid email") else {
                val code = (100000..999999).random().toString()
                codes[email] = code
                println("panel stand-in: e-mail code for $email is $code")
                ok(true)
            }
        },
        "/api/v1/passport/auth/register" to { r ->
            val email = r.arg("email")
            val invite = r.arg("invite_code")
            val inviter = users.values.firstOrNull { it.token == invite }
            checkCode(r) ?: when {
                users.containsKey(email) -> fail(400, "Email already exists")
                invite.isNotBlank() && inviter == null -> fail(400, "Invalid invitation code")
                else -> signIn(User(users.size + 1, email, r.arg("password"), inviter?.id).also { users[email] = it })
            }
        },
        "/api/v1/passport/auth/login" to { r ->
            val user = users[r.arg("email")]
            if (user == null || user.password != r.arg("password")) fail(400, "Incorrect email or password") else signIn(user)
        },
        "/api/v1/passport/auth/forget" to { r ->
            val user = users[r.arg("email")]
            checkCode(r) ?: if (user == null) fail(400, "This email is not registered in the system") else {
                user.password = r.arg("password")
                sessions.values.removeIf { it === user }
                ok(true)
            }
        },
        "/api/v1/guest/comm/config" to { _ ->
            ok(mapOf("tos_url" to "$url/terms.html", "privacy_url" to "$url/privacy.html", "is_email_verify" to 1,
                "is_invite_force" to 0, "email_whitelist_suffix" to 0, "is_recaptcha" to 0, "app_description" to "Panel stand-in",
                "app_url" to url, "logo" to "$url/favicon.png"))
        },
        "/privacy.html" to { _ -> page("Privacy Policy", "This stand-in keeps accounts in memory only and forgets them when it stops.") },
        "/terms.html" to { _ -> page("Terms of Service", "Use this stand-in for local runs and tests only.") },
        "/favicon.png" to { _ -> Reply(200, "", "image/png") },
    )

    /** Routes that need the auth_data issued at sign-in (Authorization header, or auth_data/token in the query). */
    private val authed: Map<String, (Req) -> Reply> = mapOf(
        "/api/v1/user/info" to { r -> ok(userInfo(r.user!!)) },
    )

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath
            val query = form(ex.requestURI.rawQuery)
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            @Suppress("UNCHECKED_CAST")
            val body = if (text.trimStart().startsWith("{")) gson.fromJson(text, Map::class.java) as Map<String, Any?> else form(text)
            val auth = ex.requestHeaders.getFirst("Authorization") ?: query["auth_data"]
            val user = auth?.let { sessions[it] ?: sessions["Bearer $it"] }
            val req = Req(ex.requestMethod, path, query, body, user)
            val route = open[path]
            when {
                route != null -> route(req)
                authed[path] == null -> fail(404, "Not found: $path")
                user == null -> fail(403, "Not logged in or the login has expired")
                else -> authed.getValue(path)(req)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            fail(500, e.toString())
        }
        val bytes = reply.body.toByteArray()
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun now() = System.currentTimeMillis() / 1000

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
