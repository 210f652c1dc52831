/*
 * Assembles OkHttpMessaging from a single Signing instance that is shared by outgoing signing and
 * incoming verification. MessageDataSerDes serializes and signs message data.
 * OkHttpWebSocketCreator uses it together with SignatureVerifier and the authenticated client, and
 * OkHttpMessaging creates its sockets through WebSocketCreation. Each call builds this whole chain
 * anew.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.serialization.MessageDataSerDes
import com.zensaro.sdk.serialization.Signing
import com.zensaro.sdk.socket.OkHttpMessaging
import com.zensaro.sdk.socket.OkHttpWebSocketCreator

internal object MessagingFactory : () -> OkHttpMessaging {
    override fun invoke(): OkHttpMessaging {
        // Signing and verifying both read the same cipher, key storage and pairing session
        // storage, so the two ends stay consistent.
        val signing = Signing(
                cipher = Injections.cipher,
                keyStorage = Injections.cryptoKeysStorage,
                securityStorage = Injections.pairingSessionInfoStorage
        )
        val dataSerDes = MessageDataSerDes(
                mapper = Injections.objectMapper,
                createSignature = MessageSigner(signing)
        )
        val creator = OkHttpWebSocketCreator(
                serializer = dataSerDes,
                verifySignature = SignatureVerifier(signing),
                juneAuthOkHttpClient = Injections.juneAuthOkHttpClient
        )
        return OkHttpMessaging(
                networkStateProvider = Injections.networkStateProvider,
                createWebSocket = WebSocketCreation(creator),
                clock = Injections.clock,
                securityStorage = Injections.pairingSessionInfoStorage,
                deviceInfoStorage = Injections.deviceInfoStorage
        )
    }
}
