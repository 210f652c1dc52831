/*
 * Adds the ids of local pairings to the caller's shared mutable set, then emits the pairings as a
 * Result flagged for callback notification.
 */
package com.zensaro.sdk.cloud

import io.reactivex.functions.Function

internal class LocalPairingsMapper(
    private val localPairedIds: MutableSet<String>
) : Function<Set<PairingController.Pairing>, Result> {

    override fun apply(localPairings: Set<PairingController.Pairing>): Result {
        // Records the ids of the locally stored pairings.
        localPairedIds += localPairings.map { it.id }
        return Result(pairings = localPairings, notifyCallback = true)
    }

}
