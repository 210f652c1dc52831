/*
 * Wraps an OkHttpWebSocketCreator as a no-argument function, so each invocation calls
 * createWebSocket on that creator.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.socket.OkHttpWebSocketCreator
import com.zensaro.sdk.socket.WebSocket

internal class WebSocketCreation(
        private val creator: OkHttpWebSocketCreator
) : () -> WebSocket {
    override fun invoke() = creator.createWebSocket()
}
