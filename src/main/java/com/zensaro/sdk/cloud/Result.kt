package com.zensaro.sdk.cloud

data class Result(
    val pairings: Set<PairingController.Pairing> = emptySet(),
    val notifyCallback: Boolean = false,
    val error: Throwable? = null
)
