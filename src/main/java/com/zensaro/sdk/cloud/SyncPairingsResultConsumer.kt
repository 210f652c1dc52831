/*
 * Delivers a sync Result to callbacks. Results not flagged for notification are dropped silently.
 * A flagged result with an error, even alongside pairings, is logged and reported as a failure;
 * otherwise its pairings are passed on.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.util.Logr

import io.reactivex.functions.Consumer

internal class SyncPairingsResultConsumer(
    private val serverRequestFailed: () -> Unit,
    private val retrieved: (Set<PairingController.Pairing>) -> Unit
) : Consumer<Result> {
    override fun accept(result: Result) {
        if (result.notifyCallback) {
            if (result.error != null) {
                Logr.w(
                    "PairingController",
                    result.error,
                    "Unable to sync paired devices"
                )
                serverRequestFailed()
            } else {
                retrieved(result.pairings)
            }
        }
    }
}
