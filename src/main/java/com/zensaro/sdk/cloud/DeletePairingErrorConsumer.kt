/*
 * Handles errors from a delete-pairing stream. Each throwable is logged, then a DeleteException
 * reports its own reason and any other throwable reports NETWORK through the same callback.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.util.Logr

import io.reactivex.functions.Consumer

internal class DeletePairingErrorConsumer(
    private val deleteFailed: (PairingController.DeletePairingErrorReason) -> Unit
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logr.w("PairingController", t, "Delete pairing failed")
        when (t) {
            is DeleteException -> {
                deleteFailed(t.reason)
            }
            else -> {
                deleteFailed(PairingController.DeletePairingErrorReason.NETWORK)
            }
        }
    }

}
