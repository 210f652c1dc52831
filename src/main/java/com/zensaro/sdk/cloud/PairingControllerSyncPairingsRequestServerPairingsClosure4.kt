package com.zensaro.sdk.cloud

import io.reactivex.functions.Function

/**
 * Catches upstream errors and returns a [SyncPairingsResult] carrying the error, respecting
 * [SyncPairingsRequestException.notifyCallback] when the error is of that type.
 */
internal object PairingControllerSyncPairingsRequestServerPairingsClosure4 : Function<Throwable, Result> {
	override fun apply(error: Throwable): Result {
		val notify = (error as? RequestException)?.notifyCallback ?: true
		return Result(notifyCallback = notify, error = error)
	}
}
