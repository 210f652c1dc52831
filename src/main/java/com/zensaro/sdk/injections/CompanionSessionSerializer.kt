/*
 * Adapts a PairingSessionMapper into a plain function that turns a PairingCompanionInfo into its
 * serialized String, for callers that only take the function type.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.models.PairingCompanionInfo
import com.zensaro.sdk.serialization.PairingSessionMapper

internal class CompanionSessionSerializer(
        private val mapper: PairingSessionMapper
) : (PairingCompanionInfo) -> String {
    override fun invoke(companion: PairingCompanionInfo): String
            = mapper.serializeCompanionSession(companion)
}
