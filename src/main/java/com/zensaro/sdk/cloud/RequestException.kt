/*
 * Exception carrying a message plus a notifyCallback flag for its handler.
 */
package com.zensaro.sdk.cloud

data class RequestException(
    override val message: String,
    val notifyCallback: Boolean
) : Exception(message)
