// Stand-in for the oven maker's cloud service, on okhttp's MockWebServer at 127.0.0.1, keeping its
// state in memory: companion registration and OAuth tokens, the companion websocket that it relays
// to and from the stand-in ovens, pin pairing sessions, the companions' associated ovens, and the
// preset catalog with its bundle downloads (StandInPresets).
// Every call but registration and token refresh needs a valid bearer access token.
package com.zensaro.standin

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.random.Random
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StandInCloud : Dispatcher() {

    companion object {
        const val MESSAGING_PATH = "/1/messaging/websocket/companion"
    }

    internal val json = ObjectMapper()
    private val server = MockWebServer().also {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        it.dispatcher = this
        it.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    val restUrl: String = server.url("/").toString()
    val messagingUrl = "ws://127.0.0.1:${server.port}$MESSAGING_PATH"

    /** Registered companions: device id to password. */
    val devices = ConcurrentHashMap<String, String>()
    val registrations = AtomicInteger()
    val refreshes = AtomicInteger()
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val companionSockets = ConcurrentHashMap<String, WebSocket>()

    /** The stand-in ovens by id, and each companion's associated oven ids. */
    val ovens = ConcurrentHashMap<String, StandInOven>()
    val associations = ConcurrentHashMap<String, MutableSet<String>>()
    val presets = StandInPresets(File("stubs/presets"), json)
    internal val pinSessions = ConcurrentHashMap<String, PinSession>()

    /** A pin handed to a companion; [oven] is the one at which the pin was typed. */
    internal class PinSession(val companionId: String) {
        @Volatile var oven: StandInOven? = null
    }

    /** Host side: the next pin request fails, or hands out a pin that expires in that many seconds (past, if negative). */
    @Volatile var failNextPin = false
    @Volatile var nextPinTtlSeconds: Long? = null
    /** Host side: the answer to dissociate requests in place of success. */
    @Volatile var dissociateAnswer: MockResponse? = null
    /** Host side: the answer to a pin session's companion info and invalidation in place of success. */
    @Volatile var pairingSessionAnswer: MockResponse? = null

    fun associatedOvens(companionId: String): Set<String> = associations[companionId].orEmpty().toSet()

    fun associate(companionId: String, ovenId: String) {
        associations.getOrPut(companionId) { ConcurrentHashMap.newKeySet() } += ovenId
    }

    fun dissociate(companionId: String, ovenId: String) {
        associations[companionId]?.remove(ovenId)
        ovens[ovenId]?.forget(companionId)
    }

    /** Host side: every access token issued so far stops being valid. */
    fun expireAccessTokens() = accessTokens.clear()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath()
        if (request.method == "POST" && path == "/2/devices/register") return register(json.readTree(request.body.readUtf8()))
        if (request.method == "GET" && path == "/2/auth/oauth/token") return refresh(request.requestUrl!!.queryParameter("refresh_token"))

        val companionId = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let(accessTokens::get)
            ?: return MockResponse().setResponseCode(401)
        if (path == MESSAGING_PATH) return MockResponse().withWebSocketUpgrade(CompanionSocket(companionId))
        val route = request.method + " " + path
        if (path.startsWith("/2/devices/pairing/")) pairingSessionAnswer?.let { return it }
        Regex("POST /2/devices/pairing/(\\d+)/companion").matchEntire(route)?.let {
            val keyInfo = json.readTree(request.body.readUtf8())["key_info"]
            val oven = pinSessions[it.groupValues[1]]?.takeIf { session -> session.companionId == companionId }?.oven
                ?: return MockResponse().setResponseCode(404)
            oven.companionInfo(companionId, keyInfo["B"].asText(), keyInfo["salt"].asText(), keyInfo["companion_info"].asText())
            return MockResponse()
        }
        Regex("DELETE /2/devices/pairing/(\\d+)/companion").matchEntire(route)?.let {
            pinSessions[it.groupValues[1]]?.takeIf { session -> session.companionId == companionId }?.let { _ -> pinSessions.remove(it.groupValues[1]) }
            return MockResponse()
        }
        Regex("(GET|POST) /2/devices/([^/]+)/(associated|dissociate)").matchEntire(route)?.let {
            if (it.groupValues[2] != companionId) return MockResponse().setResponseCode(403)
            if (it.groupValues[3] == "associated") return ok(mapOf("success" to true, "devices" to associatedOvens(companionId).mapNotNull { id ->
                ovens[id]?.run { mapOf("oven_id" to id, "name" to name, "model_number" to model, "serial_number" to serialNumber, "version" to version) }
            }))
            dissociateAnswer?.let { answer -> return answer }
            dissociate(companionId, json.readTree(request.body.readUtf8())["oven_id"].asText())
            return MockResponse()
        }
        return when (route) {
            "POST /2/devices/pairing" -> requestPin(companionId)
            "POST /1/presets/catalog" -> ok(presets.catalog(restUrl))
            else -> presets.download(path)?.let { MockResponse().setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
        }
    }

    private fun requestPin(companionId: String): MockResponse {
        if (failNextPin) {
            failNextPin = false
            return ok(mapOf("success" to false))
        }
        val code = "%04d".format(Random.nextInt(10_000))
        pinSessions[code] = PinSession(companionId)
        val expires = System.currentTimeMillis() / 1000 + (nextPinTtlSeconds ?: 120)
        nextPinTtlSeconds = null
        return ok(mapOf("success" to true, "pin" to mapOf("code" to code, "expires" to expires, "request_id" to UUID.randomUUID().toString())))
    }

    private fun register(body: JsonNode): MockResponse {
        val deviceId = body["device_id"].asText()
        val password = body["password"].asText()
        if (devices.putIfAbsent(deviceId, password).let { it != null && it != password }) return MockResponse().setResponseCode(401)
        registrations.incrementAndGet()
        return ok(mapOf("success" to true, "token" to issueTokens(deviceId)))
    }

    private fun refresh(refreshToken: String?): MockResponse {
        val deviceId = refreshToken?.let(refreshTokens::remove) ?: return MockResponse().setResponseCode(401)
        refreshes.incrementAndGet()
        return ok(issueTokens(deviceId))
    }

    private fun issueTokens(deviceId: String): Map<String, String> {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = deviceId
        refreshTokens[refresh] = deviceId
        return mapOf("access_token" to access, "refresh_token" to refresh)
    }

    internal fun ok(body: Any): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(json.writeValueAsString(body))

    /** Sends [message] to the companion's websocket; false when it is not connected. */
    fun sendToCompanion(companionId: String, message: String): Boolean = companionSockets[companionId]?.send(message) ?: false

    fun isCompanionConnected(companionId: String) = companionSockets.containsKey(companionId)

    private inner class CompanionSocket(private val companionId: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            companionSockets[companionId] = webSocket
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            json.readTree(text)["target"]?.get("id")?.asText()?.let(ovens::get)?.receive(companionId, text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            companionSockets.remove(companionId, webSocket)
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            companionSockets.remove(companionId, webSocket)
        }
    }
}
