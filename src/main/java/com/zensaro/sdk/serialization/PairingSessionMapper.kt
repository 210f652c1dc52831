/*
 * Converts pairing data to and from JSON with the injected Jackson ObjectMapper. Companion info is
 * written out as a JSON string in one step. Server JSON is first read into the FromServer shape
 * and then copied field by field into PairingSessionInfo. The only value that changes on the way
 * in is the model number string, which becomes an OvenModel.
 */
package com.zensaro.sdk.serialization

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import com.zensaro.sdk.models.OvenModel
import com.zensaro.sdk.models.PairingCompanionInfo
import com.zensaro.sdk.models.PairingSessionInfo

class PairingSessionMapper(private val mapper: ObjectMapper) {

    /**
     * Holds the server payload as it arrives; each annotation binds a property to its snake_case
     * JSON key, such as oven_id to ovenId.
     */
    data class FromServer(
        @field:JsonProperty("oven_id")
        val ovenId: String,
        @field:JsonProperty("oven_name")
        val ovenName: String,
        @field:JsonProperty("model_number")
        val modelNumber: String,
        @field:JsonProperty("version")
        val version: String,
        @field:JsonProperty("serial_number")
        val serialNumber: String,
        @field:JsonProperty("public_signing_key")
        val publicSigningKey: String,
        @field:JsonProperty("public_encryption_key")
        val publicEncryptionKey: String,
    )

    fun serializeCompanionSession(value: PairingCompanionInfo): String =
        mapper.writeValueAsString(value)

    fun deserializeServerPairingSession(value: String): PairingSessionInfo =
        mapper.readValue(value, FromServer::class.java).toPairingSessionInfo()

    private fun FromServer.toPairingSessionInfo(): PairingSessionInfo {
        return PairingSessionInfo(
            ovenId = this.ovenId,
            ovenName = this.ovenName,
            ovenModel = this.modelNumber.toOvenModel(),
            version = this.version,
            serialNumber = this.serialNumber,
            publicSigningKey = this.publicSigningKey,
            publicEncryptionKey = this.publicEncryptionKey,
        )
    }

    /**
     * This is a case-sensitive substring check. For example, "meerkat-2" gives MEERKAT, while
     * "Meerkat" or any other string, including an empty one, falls back to DRAGON.
     */
    private fun String.toOvenModel(): OvenModel {
        if (this.contains("meerkat")) {
            return OvenModel.MEERKAT
        }
        return OvenModel.DRAGON
    }
}
