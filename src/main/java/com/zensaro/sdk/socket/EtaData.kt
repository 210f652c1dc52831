/*
 * Jackson-bound model holding only the string under the status key.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty

data class EtaData(
    @JsonProperty("status")
    val status: String
)
