/*
 * Turns the boolean outcome of a delete-pairing request into callbacks. True reports the device id
 * given at construction, and false reports SERVER. Errors in the stream itself are not handled
 * here.
 */
package com.zensaro.sdk.cloud

import io.reactivex.functions.Consumer

internal class DeletePairingResponseConsumer(
    private val deleteSucceeded: (String) -> Unit,
    private val juneDeviceId: String,
    private val deleteFailed: (PairingController.DeletePairingErrorReason) -> Unit
) : Consumer<Boolean> {
    override fun accept(isSuccessfulResponse: Boolean) {
        when (isSuccessfulResponse) {
            true -> {
                deleteSucceeded(juneDeviceId)
            }
            else -> {
                deleteFailed(PairingController.DeletePairingErrorReason.SERVER)
            }
        }
    }
}
