/*
 * Jackson-mapped pair of a probe id and an integer value.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty

data class TargetProbeData(
    @JsonProperty("id") val id: String,
    @JsonProperty("value") val value: Int
)
