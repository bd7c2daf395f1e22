// Stand-in for the app's backend (sign-in, and the server that commands the VPN nodes): a plain
// HTTP server on this machine that answers the calls the app makes from the state it keeps.
// Subscriptions answer unpaid; only a test's own call (setSubscription) gives one.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID

/**
 * Keeps users, access tokens, devices, subscriptions and nodes in memory and answers every request
 * through route, which runs under the object's lock. Any exception there becomes a 400 with the
 * exception's message. The version file, register and login need no token. Every other path looks
 * up the user id from the "Bearer" access token that issueTokens stored, and answers 401 if it is
 * unknown. A test calls start first, which also resets the state on first creation. It then reads
 * back what the app did through diagnostics, deviceNode and versionFile, and changes what is
 * served with setSubscription and addNode.
 */
object BackendStandIn {
    class Node(
        val id: String, val code: String, val name: String, val flag_emoji: String,
        val is_premium: Boolean, val load_pct: Int, val is_alive: Boolean, val endpoint: String,
    ) {
        @Transient var serverPublicKey: String = ""
    }

    private class User(val uid: String, val email: String, val password: String)
    private class Device(val id: String, val uid: String, val name: String?, val privateKey: String,
        val publicKey: String, val address: String, var nodeId: String)

    private val gson = Gson()
    private val random = SecureRandom()
    private val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, String>()
    private val devices = mutableMapOf<String, Device>()
    private val subscriptions = mutableMapOf<String, JsonObject>()
    private val nodes = mutableListOf<Node>()
    private var server: HttpServer? = null

    /** Reports accepted by POST diagnostics, in order. */
    val diagnostics = mutableListOf<JsonObject>()

    /** Served as downloads/version.json; read on each request, so a run can change it. */
    val versionFile = File("target/stand-in/version.json")

    /** Starts once, on a free loopback port, and points the app's ApiClient at it. */
    @Synchronized
    fun start(): String {
        val s = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { ex -> handle(ex) }
            it.start()
            server = it
            reset()
        }
        val url = "http://127.0.0.1:${s.address.port}/"
        System.setProperty("ixvoria.api.url", url)
        return url
    }

    /** Forgets users, tokens, devices, subscriptions and reports; reloads the nodes file. */
    @Synchronized
    fun reset() {
        users.clear(); tokens.clear(); devices.clear(); subscriptions.clear(); diagnostics.clear()
        nodes.clear()
        nodes += gson.fromJson(File("stubs/backend/nodes.json").readText(), Array<Node>::class.java)
        nodes.forEach { it.serverPublicKey = key() }
        versionFile.parentFile.mkdirs()
        versionFile.writeText("""{"version_code": 157, "version_name": "1.57", "apk_url": null, "notes": null}""")
    }

    /** A test's own call: gives the user with this email a subscription. */
    @Synchronized
    fun setSubscription(email: String, plan: String, status: String, expiresAt: String) {
        val uid = users[email]?.uid ?: error("no user $email")
        subscriptions[uid] = gson.toJsonTree(mapOf("id" to UUID.randomUUID().toString(), "plan_code" to plan,
            "device_limit" to 1, "status" to status, "starts_at" to Instant.now().toString(),
            "expires_at" to expiresAt)).asJsonObject
    }

    /** A test's own call: serves one more node. */
    @Synchronized
    fun addNode(node: Node) { nodes += node.also { it.serverPublicKey = key() } }

    /** The node a user's device is on, or null. */
    @Synchronized
    fun deviceNode(email: String): String? = devices.values.firstOrNull { it.uid == users[email]?.uid }?.nodeId

    private fun key(): String = Base64.getEncoder().encodeToString(ByteArray(32).also(random::nextBytes))

    private fun b64url(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())

    private fun issueTokens(user: User): JsonObject {
        val payload = gson.toJson(mapOf("uid" to user.uid, "iat" to Instant.now().epochSecond, "jti" to UUID.randomUUID().toString()))
        val access = listOf(b64url("""{"alg":"none","typ":"JWT"}"""), b64url(payload), b64url(key())).joinToString(".")
        tokens[access] = user.uid
        val refresh = UUID.randomUUID().toString()
        return gson.toJsonTree(mapOf("tokens" to mapOf("access_token" to access, "refresh_token" to refresh),
            "user" to mapOf("email" to user.email))).asJsonObject
    }

    private class Reply(val status: Int, val body: String, val type: String = "application/json")

    private fun json(status: Int, body: Any?) = Reply(status, gson.toJson(body))

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(ex) }
        } catch (e: Exception) {
            json(400, mapOf("error" to (e.message ?: "bad request")))
        }
        val bytes = reply.body.toByteArray()
        ex.responseHeaders.add("Content-Type", "${reply.type}; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.removePrefix("/api/").trimEnd('/')
        val method = ex.requestMethod
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        if (method == "GET" && path == "/downloads/version.json") return Reply(200, versionFile.readText())
        if (method == "POST" && path == "auth/register") {
            val email = body["email"].asString.trim().lowercase()
            if (email in users) return json(409, mapOf("error" to "email already registered"))
            if (body["password"].asString.length < 8) return json(422, mapOf("error" to "password too short"))
            return json(200, issueTokens(User(UUID.randomUUID().toString(), email, body["password"].asString).also { users[email] = it }))
        }
        if (method == "POST" && path == "auth/login") {
            val user = users[body["email"].asString.trim().lowercase()]
            if (user == null || user.password != body["password"].asString) return json(401, mapOf("error" to "invalid credentials"))
            return json(200, issueTokens(user))
        }
        val uid = tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
            ?: return json(401, mapOf("error" to "unauthorized"))
        val parts = path.split('/')
        return when {
            method == "GET" && path == "subscriptions/my" -> json(200, mapOf("subscription" to subscriptions[uid]))
            method == "POST" && path == "auth/app-ticket" ->
                json(200, mapOf("code" to UUID.randomUUID().toString(), "expires_at" to Instant.now().plusSeconds(300).toString()))
            method == "GET" && path == "nodes" -> json(200, mapOf("nodes" to nodes))
            method == "POST" && path == "diagnostics" -> { diagnostics += body; json(201, mapOf("ok" to true)) }
            method == "POST" && path == "devices" -> {
                val nodeId = body["node_id"]?.takeIf { !it.isJsonNull }?.asString?.takeIf { id -> nodes.any { it.id == id } }
                    ?: nodes.first { it.is_alive }.id
                val device = Device(UUID.randomUUID().toString(), uid, body["name"]?.takeIf { !it.isJsonNull }?.asString,
                    key(), key(), "10.66.${devices.size / 250}.${devices.size % 250 + 2}/32", nodeId)
                devices[device.id] = device
                json(200, deviceJson(device))
            }
            parts.size == 3 && parts[0] == "devices" -> {
                val device = devices[parts[1]]?.takeIf { it.uid == uid } ?: return json(404, mapOf("error" to "no such device"))
                when {
                    method == "GET" && parts[2] == "config" -> Reply(200, config(device), "text/plain")
                    method == "POST" && parts[2] == "node" -> {
                        val nodeId = body["node_id"].asString
                        if (nodes.none { it.id == nodeId }) return json(404, mapOf("error" to "no such node"))
                        device.nodeId = nodeId
                        json(200, deviceJson(device))
                    }
                    else -> json(404, mapOf("error" to "not found"))
                }
            }
            else -> json(404, mapOf("error" to "not found"))
        }
    }

    private fun deviceJson(d: Device) = mapOf("id" to d.id, "name" to d.name, "platform" to "android",
        "wg_public_key" to d.publicKey, "is_active" to true,
        "peer" to mapOf("node_endpoint" to nodes.first { it.id == d.nodeId }.endpoint, "assigned_ip_v4" to d.address, "state" to "active"))

    /** The device's wg-quick config (AmneziaWG fields included) for the node it is on. */
    private fun config(d: Device): String {
        val node = nodes.first { it.id == d.nodeId }
        return """
            |[Interface]
            |PrivateKey = ${d.privateKey}
            |Address = ${d.address}
            |Jc = 4
            |Jmin = 40
            |Jmax = 70
            |S1 = 0
            |S2 = 0
            |H1 = 1
            |H2 = 2
            |H3 = 3
            |H4 = 4
            |
            |[Peer]
            |PublicKey = ${node.serverPublicKey}
            |AllowedIPs = 0.0.0.0/0, ::/0
            |Endpoint = ${node.endpoint}
            |PersistentKeepalive = 25
            |""".trimMargin()
    }
}
