/*
 * Maps every incoming socket message, whatever its content, to the Reset flow value, discarding
 * the message itself.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.socket.IncomingMessage

import io.reactivex.functions.Function

internal object FlowResetMapper : Function<IncomingMessage, PairingController.Flow.Reset> {

    override fun apply(message: IncomingMessage): PairingController.Flow.Reset {
        return PairingController.Flow.Reset
    }

}
