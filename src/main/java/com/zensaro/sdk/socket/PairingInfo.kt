/*
 * An incoming message that carries its pairing data as a single string.
 */
package com.zensaro.sdk.socket

class PairingInfo(
    val data: String
) : IncomingMessage()
