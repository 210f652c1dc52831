package com.zensaro.sdk.socket

/**
 * Asks the oven to unpair this companion device.
 */
object Unpair : OutgoingMessage()
