/*
 * Holds an oven's identity, model, version, serial number and public signing and encryption keys
 * for a pairing session, each read from a snake_case JSON field through Jackson field annotations.
 */
package com.zensaro.sdk.models

import com.fasterxml.jackson.annotation.JsonProperty

data class PairingSessionInfo(
    @field:JsonProperty("oven_id") val ovenId: String,
    @field:JsonProperty("oven_name") val ovenName: String,
    @field:JsonProperty("model_number") val ovenModel: OvenModel,
    @field:JsonProperty("version") val version: String,
    @field:JsonProperty("serial_number") val serialNumber: String,
    @field:JsonProperty("public_signing_key") val publicSigningKey: String,
    @field:JsonProperty("public_encryption_key") val publicEncryptionKey: String,
)
