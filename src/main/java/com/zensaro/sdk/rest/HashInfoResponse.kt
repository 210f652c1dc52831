/*
 * Maps one JSON hash entry, read from its algo and digest fields, into the model HashInfo.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty
import com.zensaro.sdk.models.HashInfo

data class HashInfoResponse (
    @field:JsonProperty("algo") private val algorithm: String,
    @field:JsonProperty("digest") private val digest: String
) {
    fun toHashInfo() = HashInfo(algorithm, digest)
}
