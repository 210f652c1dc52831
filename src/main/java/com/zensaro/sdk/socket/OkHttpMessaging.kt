/*
 * Ties a replaceable web socket to network availability: connect subscribes to network state,
 * opening a socket when the network comes up and closing it when it drops. Socket callbacks are
 * wired to processIncomingData, processError and onConnectionEstablished, which push messages to a
 * PublishSubject and status to a BehaviorSubject that replays the latest value. The nullable
 * webSocket field is the shared state, where null means no connection, and synchronized methods
 * replace it.
 */
package com.zensaro.sdk.socket

import com.zensaro.sdk.framework.Clock
import com.zensaro.sdk.framework.NetworkStateProvider
import com.zensaro.sdk.storage.DeviceInfoStorage
import com.zensaro.sdk.storage.PairingSessionInfoStorage
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

internal class OkHttpMessaging(
        private val networkStateProvider: NetworkStateProvider,
        private val createWebSocket: () -> WebSocket,
        private val clock: Clock,
        private val securityStorage: PairingSessionInfoStorage,
        private val deviceInfoStorage: DeviceInfoStorage
) : Messaging {

    private var webSocket: WebSocket? = null
    private var networkStateDisposable: Disposable? = null

    private fun isConnectionClosed() = webSocket == null

    override val incomingMessagesObservable: Subject<IncomingMessage> = PublishSubject.create()

    override val connectionStatusObservable: Subject<Messaging.Status> = BehaviorSubject.create()

    override fun connect() {
        // A second call while already subscribed returns early, so no duplicate network
        // subscription is created.
        if (networkStateDisposable != null) {
            return
        }

        // The isConnectionClosed checks stop a repeated true from replacing an open socket.
        networkStateDisposable = networkStateProvider.networkStateObservable.subscribe {
            when (it) {
                false -> {
                    connectionStatusObservable.onNext(Messaging.Status.OFFLINE)

                    if (!isConnectionClosed()) {
                        stopMessaging()
                    }
                }
                true -> {
                    connectionStatusObservable.onNext(Messaging.Status.ONLINE)

                    if (isConnectionClosed()) {
                        startMessaging()
                    }
                }
            }
        }
    }

    override fun disconnect() {
        // Returns early when connect was never called, so no IDLE status is emitted.
        if (networkStateDisposable == null) {
            return
        }

        // Disposing before stopMessaging keeps a late network event from opening a new socket
        // after the field is cleared.
        networkStateDisposable?.dispose()
        networkStateDisposable = null

        stopMessaging()

        connectionStatusObservable.onNext(Messaging.Status.IDLE)
    }

    @Synchronized
    override fun send(message: MessageData) {
        // With no open socket, the message is dropped without an error.
        webSocket?.send(message)
    }

    @Synchronized
    private fun startMessaging() {
        webSocket = createWebSocket().init()
    }

    @Synchronized
    private fun stopMessaging() {
        webSocket.release()
        webSocket = null
    }

    @Synchronized
    private fun reInitWebSocket() {
        // Once disconnected, the field is null, so a later error does not open a new socket.
        if (isConnectionClosed()) {
            return
        }

        // Releasing first detaches the old socket's callbacks, so it cannot report into the
        // replacement.
        webSocket.release()

        connectionStatusObservable.onNext(Messaging.Status.RECONNECTING)

        webSocket = createWebSocket().init()
    }

    private fun processIncomingData(messageData: MessageData) {
        // Nothing is emitted when toMessage returns null.
        messageData.toMessage()?.let(incomingMessagesObservable::onNext)
    }

    private fun processError(error: Error) {
        when (error) {
            Error.DISTRUSTED -> {
                connectionStatusObservable.onNext(Messaging.Status.SUSPICIOUS)
            }
            else -> {
                connectionStatusObservable.onNext(Messaging.Status.FAILED)
                // Only errors other than DISTRUSTED reconnect, and a distrusted socket is left in
                // place.
                reInitWebSocket()
            }
        }
    }

    private fun onConnectionEstablished() {
        connectionStatusObservable.onNext(Messaging.Status.READY)
    }

    // Detaches all callbacks before closing so the old socket can no longer report back
    private fun WebSocket?.release() = this?.run {
        messageReceived = null
        reportError = null
        onReady = null

        disconnect()
    }

    // Wires the socket callbacks to this instance and opens the connection
    private fun WebSocket.init(): WebSocket = this.also {
        it.messageReceived = this@OkHttpMessaging::processIncomingData
        it.reportError = this@OkHttpMessaging::processError
        it.onReady = this@OkHttpMessaging::onConnectionEstablished

        it.connect()
    }
}
