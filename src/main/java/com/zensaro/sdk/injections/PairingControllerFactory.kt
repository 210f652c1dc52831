package com.zensaro.sdk.injections

import com.zensaro.sdk.cloud.PairingController
import com.zensaro.sdk.serialization.PairingSessionMapper

internal object PairingControllerFactory : () -> PairingController {
    override fun invoke(): PairingController {
        val pairingSerDes = PairingSessionMapper(objectMapper = Injections.objectMapper)
        return PairingController(
                api = Injections.juneApi,
                messaging = Injections.messaging,
                verifier = Injections.verifier,
                cipher = Injections.cipher,
                clock = Injections.clock,
                publicKeysStorage = Injections.cryptoKeysStorage,
                deviceInfoStorage = Injections.deviceInfoStorage,
                pairingSessionInfoStorage = Injections.pairingSessionInfoStorage,
                registrationManager = Injections.registrationManager,
                encodeCompanionSession = CompanionSessionSerializer(pairingSerDes),
                decodeServerSession = ServerSessionDeserializer(pairingSerDes),
                schedulerFactory = Injections.schedulerFactory
        )
    }
}
