/*
 * Adapts a PairingSessionMapper into a (String) -> PairingSessionInfo function that parses the
 * server's pairing session message, the form PairingController receives.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.models.PairingSessionInfo
import com.zensaro.sdk.serialization.PairingSessionMapper

internal class ServerSessionDeserializer(
        private val mapper: PairingSessionMapper
) : (String) -> PairingSessionInfo {
    override fun invoke(message: String): PairingSessionInfo = mapper
            .deserializeServerPairingSession(message)
}
