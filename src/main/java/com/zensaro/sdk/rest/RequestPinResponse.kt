/*
 * Jackson-bound result with a success flag and a nullable nested PinInfo holding code, expiry and
 * request id.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty

data class RequestPinResponse(
  @JsonProperty("success") val success: Boolean,
  @JsonProperty("pin") val pinInfo: PinInfo?
) {

  data class PinInfo(
    @JsonProperty("code") val code: String,
    @JsonProperty("expires") val expires: Long,
    @JsonProperty("request_id") val requestId: String
  )
}
