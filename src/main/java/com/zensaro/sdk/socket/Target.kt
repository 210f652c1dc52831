/*
 * Jackson-mapped holder for a single id, which may be null.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty

data class Target(
    @JsonProperty("id") val id: String?
)
