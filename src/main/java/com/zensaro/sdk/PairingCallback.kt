/*
 * Follows a pairing: the pin and its lifetime in milliseconds, the handshake start, then the
 * pairing or a coded failure.
 */
package com.zensaro.sdk

interface PairingCallback {
    fun codeGenerated(pin: String, ttl: Long)
    fun handshakeStarted()
    fun pairingSucceeded(devicePairing: DevicePairing)
    fun pairingFailed(error: Error)

    data class Error(val reason: Reason) {
        enum class Reason { SERVER, TIME_TRAVEL, UNKNOWN }
    }
}
