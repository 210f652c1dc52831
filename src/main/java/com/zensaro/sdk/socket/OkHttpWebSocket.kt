/*
 * Wraps an OkHttp WebSocket so callers see deserialized MessageData and Error values through three
 * optional callbacks. connect opens the socket using a copy of the given client whose read,
 * connect and write timeouts are all config.timeout seconds. The listener deserializes each text
 * frame, checks its signature unless its code is exempt, and turns close and failure events into
 * Error values. send and disconnect do nothing until connect has stored a socket.
 */
package com.zensaro.sdk.socket

import com.zensaro.sdk.serialization.SerDes
import com.zensaro.sdk.util.Logr
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocketListener

internal class OkHttpWebSocket(
    private val serDes: SerDes<MessageData>,
    // returns true if signature matches given the raw message
    private val verifySignature: (rawMessage: String, signature: String?) -> Boolean,
    okHttpClient: OkHttpClient,
    config: WebSocketConfig
) : WebSocket {

    /**
     * The callbacks are read when each event fires, so they can be set or replaced after connect;
     * an event whose callback is null is dropped.
     */
    override var onReady: (() -> Unit)? = null
    override var reportError: ((Error) -> Unit)? = null
    override var messageReceived: ((MessageData) -> Unit)? = null

    /**
     * Stays null until connect, which replaces it on each call.
     */
    private var socket: okhttp3.WebSocket? = null
    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: okhttp3.WebSocket, response: Response) {
            onReady?.invoke()
        }

        override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
            val message = serDes.deserialize(text)
            // Exempt codes go straight to messageReceived. Any other message is delivered only
            // when verifySignature accepts the raw text and the parsed signature; otherwise
            // DISTRUSTED is reported and the message is dropped.
            if (NON_SIGNED_MESSAGES.contains(message.code)) {
                messageReceived?.invoke(message)
            } else {
                if (verifySignature(text, message.signature)) {
                    messageReceived?.invoke(message)
                } else {
                    reportError?.invoke(Error.DISTRUSTED)
                }
            }
        }

        // A close handshake can report CLOSING and then CLOSED, so callers may get two errors for
        // one close.
        override fun onClosing(webSocket: okhttp3.WebSocket?, code: Int, reason: String?) {
            reportError?.invoke(Error.CLOSING)
        }

        override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
            reportError?.invoke(Error.CLOSED)
        }

        override fun onFailure(
            webSocket: okhttp3.WebSocket,
            throwable: Throwable,
            response: Response?
        ) {
            Logr.w(TAG, throwable, "Encountered error")
            // ConnectException is a subclass of SocketException, so it must be tested before
            // SocketException. For example, a refused connection maps to FAILED, a reset socket
            // maps to INTERRUPTED, and any other throwable falls through to FAILED.
            if (throwable is SocketTimeoutException) {
                reportError?.invoke(Error.TIMEOUT)
                return
            } else if (throwable is ConnectException) {
                reportError?.invoke(Error.FAILED)
                return
            } else if (throwable is EOFException) {
                reportError?.invoke(Error.INTERRUPTED)
                return
            } else if (throwable is SocketException) {
                reportError?.invoke(Error.INTERRUPTED)
                return
            }
            reportError?.invoke(Error.FAILED)
        }
    }
    /**
     * newBuilder keeps the given client's settings and only overrides the timeouts. With the
     * creator's value of 7, each timeout is seven seconds.
     */
    private val httpClient: OkHttpClient = okHttpClient.newBuilder()
        .readTimeout(config.timeout, TimeUnit.SECONDS)
        .connectTimeout(config.timeout, TimeUnit.SECONDS)
        .writeTimeout(config.timeout, TimeUnit.SECONDS)
        .build()
    /**
     * Built once, so every connect targets the same URL.
     */
    private val request: Request = Request.Builder()
        .url(config.url)
        .build()

    override fun connect() {
        socket = httpClient.newWebSocket(request, socketListener)
    }

    override fun disconnect() {
        // 1000 is the WebSocket normal-closure status, and it is sent with no reason text.
        socket?.close(CODE_CLOSE_NORMAL, null)
    }

    override fun send(outgoing: MessageData) {
        val jsonSerializedMsg = serDes.serialize(outgoing)
        Logr.i(TAG, "Sending websocket message $jsonSerializedMsg")
        // Before connect, the message is still logged but then dropped.
        socket?.send(jsonSerializedMsg)
    }

    private companion object {
        private const val TAG = "OkHttpWebSocket"
        private const val CODE_CLOSE_NORMAL = 1000
        // message codes whose signature is not checked when received on the socket
        private val NON_SIGNED_MESSAGES = arrayOf(
            FromOven.CODE_PAIRING_KEY_INFO,
            FromOven.CODE_PAIRING_REMOVED,
            FromOven.CODE_UNPAIR_FROM_OVEN,
            FromOven.CODE_VIDEO_STILL_IMAGE_AVAILABLE,
            FromOven.CODE_VIDEO_PLAYLIST_AVAILABLE,
            FromOven.CODE_PUBLIC_VIDEO_AVAILABLE,
            FromOven.CODE_FEATURE_UPDATE_NOTIFICATION
        )
    }
}
