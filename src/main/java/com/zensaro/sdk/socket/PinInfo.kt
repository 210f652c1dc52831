/*
 * Holds a PIN code, its expiry number and request id, all required.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty

data class PinInfo(
  @JsonProperty("code") val pin: String,
  @JsonProperty("expires") val expires: Int,
  @JsonProperty("request_id") val request: String,
)
