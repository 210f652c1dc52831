/*
 * Mutable Jackson target; absent keys leave success false and tokenData null, which
 * registerCompanion treats as failure.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty

class RegistrationResponse {
  @JsonProperty("success")
  var success: Boolean = false
  @JsonProperty("token")
  var tokenData: TokenData? = null
}
