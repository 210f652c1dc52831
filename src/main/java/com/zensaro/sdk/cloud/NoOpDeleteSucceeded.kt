package com.zensaro.sdk.cloud

/**
 * No-op callback for a deleted device id during the pairing sync in [PairingController].
 */
internal object NoOpDeleteSucceeded : (String) -> Unit {
	override fun invoke(deviceId: String) {
	}
}
