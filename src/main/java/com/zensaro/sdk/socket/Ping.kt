package com.zensaro.sdk.socket

/**
 * Sent to June Oven to test if it is online.
 */
data class Ping(
        val requestId: Long
) : OutgoingMessage()
