package com.zensaro.sdk.injections

import com.zensaro.sdk.serialization.MessageDataSerDes
import com.zensaro.sdk.serialization.Signing
import com.zensaro.sdk.socket.OkHttpMessaging
import com.zensaro.sdk.socket.OkHttpWebSocketCreator

internal object MessagingFactory : () -> OkHttpMessaging {
    override fun invoke(): OkHttpMessaging {
        val signing = Signing(
                cipher = Injections.cipher,
                publicKeys = Injections.cryptoKeysStorage,
                pairingSessionInfo = Injections.pairingSessionInfoStorage
        )
        val dataSerDes = MessageDataSerDes(
                objectMapper = Injections.objectMapper,
                messageSignerProvider = MessageSigner(signing)
        )
        val creator = OkHttpWebSocketCreator(
                messageSerDes = dataSerDes,
                signatureVerifier = SignatureVerifier(signing),
                okHttpClient = Injections.juneAuthOkHttpClient
        )
        return OkHttpMessaging(
                networkStateProvider = Injections.networkStateProvider,
                websocketProvider = WebSocketCreation(creator),
                clock = Injections.clock,
                pairingSessionInfo = Injections.pairingSessionInfoStorage,
                deviceInfo = Injections.deviceInfoStorage
        )
    }
}
