package com.zensaro.sdk.socket

/**
 * Received when the pairing session is no longer valid
 */
internal object PairingSessionInvalidated : IncomingMessage()
