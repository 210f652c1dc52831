/*
 * JSON body for a companion pairing info request, wrapping a single key_info object of three
 * strings.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty

data class CompanionPairingInfoRequest (
    @JsonProperty("key_info")
    val keyInfo: KeyInfo)
{

    /**
     * Serialized with the keys "B", "salt" and "companion_info"; bKey is the property bound to the
     * key B.
     */
    data class KeyInfo (
            @JsonProperty("B")
            val bKey: String,

            @JsonProperty("salt")
            val salt: String,

            @JsonProperty("companion_info")
            val companionInfo: String)

}
