/*
 * Holds a companion's id, name, public signing and encryption keys, timezone and platform details,
 * mapped by Jackson to snake_case JSON keys.
 */
package com.zensaro.sdk.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * platform defaults to "Android"; platformVersion, modelNumber and serialNumber default to null
 * when omitted.
 */
data class PairingCompanionInfo(
    @field:JsonProperty("companion_id") val companionId: String,
    @field:JsonProperty("companion_name") val name: String,
    @field:JsonProperty("public_signing_key") val publicSigningKey: String,
    @field:JsonProperty("public_encryption_key") val publicEncryptionKey: String,
    @field:JsonProperty("timezone") val timezone: String,
    @field:JsonProperty("platform") val platform: String = "Android",
    @field:JsonProperty("platform_version") val platformVersion: String? = null,
    @field:JsonProperty("model_number") val modelNumber: String? = null,
    @field:JsonProperty("serial_number") val serialNumber: String? = null
)
