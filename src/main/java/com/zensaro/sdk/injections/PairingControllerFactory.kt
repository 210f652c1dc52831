/*
 * Wires a new PairingController from dependencies held by Injections. Two adapters wrap one
 * PairingSessionMapper: one serializes the outgoing companion session, and the other parses the
 * server's pairing session. Each call creates a fresh mapper and controller.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.cloud.PairingController
import com.zensaro.sdk.serialization.PairingSessionMapper

internal object PairingControllerFactory : () -> PairingController {
    override fun invoke(): PairingController {
        // One mapper backs both adapters, so both directions use the same ObjectMapper
        // configuration.
        val pairingSerDes = PairingSessionMapper(mapper = Injections.objectMapper)
        return PairingController(
                juneApi = Injections.juneApi,
                messaging = Injections.messaging,
                srpVerifier = Injections.verifier,
                cipher = Injections.cipher,
                clock = Injections.clock,
                cryptoKeysStorage = Injections.cryptoKeysStorage,
                deviceInfoStorage = Injections.deviceInfoStorage,
                pairingSessionInfoStorage = Injections.pairingSessionInfoStorage,
                registrationManager = Injections.registrationManager,
                serializeCompanionSession = CompanionSessionSerializer(pairingSerDes),
                deserializeServerPairingSession = ServerSessionDeserializer(pairingSerDes),
                schedulerFactory = Injections.schedulerFactory
        )
    }
}
