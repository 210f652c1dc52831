package com.zensaro.sdk.socket

/**
 * Incoming confirmation that the June device and the companion device
 * have been unpaired.
 */
data class Unpaired(
        val juneDeviceId: String,
        val companionDeviceId: String
) : IncomingMessage()
