/*
 * Sealed base type for messages sent out over the socket.
 */
package com.zensaro.sdk.socket

sealed class OutgoingMessage : Message()
