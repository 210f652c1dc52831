/*
 * Sealed base for received messages, so its subtypes form a closed set.
 */
package com.zensaro.sdk.socket

sealed class IncomingMessage : Message()
