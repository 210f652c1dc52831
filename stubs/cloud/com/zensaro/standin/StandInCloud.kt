// Stand-in for the oven maker's cloud service, on okhttp's MockWebServer at 127.0.0.1, keeping its
// state in memory: companion registration and OAuth tokens, the companion websocket, and the
// parts that later join it. Every call but registration and token refresh needs a valid bearer
// access token.
package com.zensaro.standin

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StandInCloud : Dispatcher() {

    companion object {
        const val MESSAGING_PATH = "/1/messaging/websocket/companion"
    }

    internal val json = ObjectMapper()
    private val server = MockWebServer().also {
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

    /** Host side: every access token issued so far stops being valid. */
    fun expireAccessTokens() = accessTokens.clear()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath()
        if (request.method == "POST" && path == "/2/devices/register") return register(json.readTree(request.body.readUtf8()))
        if (request.method == "GET" && path == "/2/auth/oauth/token") return refresh(request.requestUrl!!.queryParameter("refresh_token"))

        val companionId = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let(accessTokens::get)
            ?: return MockResponse().setResponseCode(401)
        return if (path == MESSAGING_PATH) MockResponse().withWebSocketUpgrade(CompanionSocket(companionId))
        else MockResponse().setResponseCode(404)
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

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            companionSockets.remove(companionId, webSocket)
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            companionSockets.remove(companionId, webSocket)
        }
    }
}
