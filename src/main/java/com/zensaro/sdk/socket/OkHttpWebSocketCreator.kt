/*
 * Builds OkHttpWebSocket instances from the given serializer, signature check and client. The URL
 * is read from Injections.config when createWebSocket is called, and the timeout is fixed at seven
 * seconds. Each call returns a new socket that is not yet connected.
 */
package com.zensaro.sdk.socket

import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.serialization.SerDes
import okhttp3.OkHttpClient

class OkHttpWebSocketCreator(
    private val serializer: SerDes<MessageData>,
    private val verifySignature: (rawMessage: String, signature: String?) -> Boolean,
    private val juneAuthOkHttpClient: OkHttpClient
) {

    fun createWebSocket(): WebSocket {
        return OkHttpWebSocket(
            serializer,
            verifySignature,
            juneAuthOkHttpClient,
            WebSocketConfig(
                url = Injections.config.messagingUrl,
                timeout = CONNECTION_TIMEOUT_SECONDS
            )
        )
    }

    private companion object {
        private const val CONNECTION_TIMEOUT_SECONDS = 7L
    }
}
