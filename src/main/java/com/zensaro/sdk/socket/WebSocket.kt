package com.zensaro.sdk.socket

/**
 * Errors are reported through ErrorSource; messages and readiness arrive through the nullable
 * callbacks below.
 */
interface WebSocket : ErrorSource {
    /**
     * Called when any message content has been received successfully by the
     * WebSocket implementation.
     */
    var messageReceived: ((MessageData) -> Unit)?

    /**
     * Called once the connection is ready for use.
     */
    var onReady: (() -> Unit)?

    /**
     * Starts a WebSocket connection with the server
     */
    fun connect()

    /**
     * Disconnects the WebSocket from the server
     */
    fun disconnect()

    /**
     * Sends a message to the server.
     */
    fun send(outgoing: MessageData)
}
