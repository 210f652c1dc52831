package com.zensaro.sdk.cloud

import io.reactivex.functions.Function

/**
 * Catches upstream errors and returns a [SyncPairingsResult] carrying the error, respecting
 * [SyncPairingsRequestException.notifyCallback] when the error is of that type.
 */
internal object PairingControllerSyncPairingsRequestServerPairingsClosure4 : Function<Throwable, SyncPairingsResult> {
	override fun apply(error: Throwable): SyncPairingsResult {
		val notify = (error as? SyncPairingsRequestException)?.notifyCallback ?: true
		return SyncPairingsResult(notifyCallback = notify, error = error)
	}
}
