package com.zensaro.sdk.cloud

/**
 * No-op callback for a delete pairing error during the pairing sync in [PairingController].
 */
internal object NoOpDeleteFailed : (PairingController.DeletePairingErrorReason) -> Unit {
	override fun invoke(reason: PairingController.DeletePairingErrorReason) {
	}
}
