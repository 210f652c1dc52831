package com.zensaro.sdk.socket

/**
 * Placeholder for an incoming message from the oven which has no model.
 */
object UnsupportedMessage : IncomingMessage()
