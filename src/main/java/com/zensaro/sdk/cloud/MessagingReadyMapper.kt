/*
 * Maps messaging status to true only when it equals READY, false otherwise.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.socket.Messaging

import io.reactivex.functions.Function

internal object MessagingReadyMapper : Function<Messaging.Status?, Boolean> {
    override fun apply(status: Messaging.Status) = status == Messaging.Status.READY
}
