package com.zensaro.sdk.cloud

/**
 * No-op callback for a delete pairing error during the pairing sync in [PairingController].
 */
internal object PairingControllerSyncPairingsRequestServerPairingsClosure3x1x2 : (PairingController.DeletePairingErrorReason) -> Unit {
	override fun invoke(reason: PairingController.DeletePairingErrorReason) {
	}
}
