/*
 * Sync outcome; the defaults are empty pairings, no notification and no error.
 */
package com.zensaro.sdk.cloud

internal data class Result(
    val pairings: Set<PairingController.Pairing> = emptySet(),
    val notifyCallback: Boolean = false,
    val error: Throwable? = null
)
