/*
 * Keeps only incoming socket messages equal to PairingSessionInvalidated; every other message
 * fails the test.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.socket.IncomingMessage
import com.zensaro.sdk.socket.PairingSessionInvalidated

import io.reactivex.functions.Predicate

internal object PairingSessionInvalidatedFilter: Predicate<IncomingMessage> {

    override fun test(message: IncomingMessage): Boolean {
        return message == PairingSessionInvalidated
    }

}
