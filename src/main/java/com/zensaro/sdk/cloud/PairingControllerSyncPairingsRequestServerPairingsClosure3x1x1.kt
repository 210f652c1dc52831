package com.zensaro.sdk.cloud

/**
 * No-op callback for a deleted device id during the pairing sync in [PairingController].
 */
internal object PairingControllerSyncPairingsRequestServerPairingsClosure3x1x1 : (String) -> Unit {
	override fun invoke(deviceId: String) {
	}
}
