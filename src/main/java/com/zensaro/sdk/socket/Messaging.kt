/*
 * Defines a messaging contract: callers connect, disconnect and send, and observe incoming
 * messages and connection status as Rx streams.
 */
package com.zensaro.sdk.socket

import io.reactivex.Observable

interface Messaging {
    enum class Status {
        ONLINE,
        OFFLINE,
        READY,
        RECONNECTING,
        FAILED,
        IDLE,
        SUSPICIOUS
    }

    val incomingMessagesObservable: Observable<IncomingMessage>
    val connectionStatusObservable: Observable<Status>

    fun connect()
    fun disconnect()
    fun send(message: MessageData)
}
