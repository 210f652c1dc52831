/*
 * Reports how a pairing's deletion ended; both outcomes name the pairing, and failures add a coded
 * reason.
 */
package com.zensaro.sdk

interface DeletePairingCallback {
    fun deleteSucceeded(devicePairing: DevicePairing)
    fun deleteFailed(devicePairing: DevicePairing, error: Error)

    data class Error(val reason: Reason) {
        enum class Reason { NOT_PAIRED, NETWORK, SERVER, COMPANION_NOT_REGISTERED, UNKNOWN }
    }
}
