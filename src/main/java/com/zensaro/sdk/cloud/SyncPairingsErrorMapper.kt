package com.zensaro.sdk.cloud

import io.reactivex.functions.Function

/**
 * Catches upstream errors and returns a [Result] carrying the error, respecting
 * [RequestException.notifyCallback] when the error is of that type.
 */
internal object SyncPairingsErrorMapper : Function<Throwable, Result> {
	override fun apply(error: Throwable): Result {
		val notify = (error as? RequestException)?.notifyCallback ?: true
		return Result(notifyCallback = notify, error = error)
	}
}
