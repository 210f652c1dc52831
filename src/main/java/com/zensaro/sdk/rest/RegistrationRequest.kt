/*
 * Registration body whose four constructor values plus fixed fields are serialized by Jackson
 * under the annotated keys.
 */
package com.zensaro.sdk.rest

import android.os.Build
import com.fasterxml.jackson.annotation.JsonProperty

class RegistrationRequest(
  @JsonProperty("password") val password: String,
  @JsonProperty("device_id") val deviceId: String,
  @JsonProperty("client_id") val clientID: String,
  @JsonProperty("client_secret") val clientSecret: String
) {
  @JsonProperty("device_type")
  val deviceType = "companion"

  /**
   * Read from the running device's API level when the object is built and sent as a string.
   */
  @JsonProperty("platform_version")
  val platformVersion = Build.VERSION.SDK_INT.toString()

  @JsonProperty("platform")
  val platform = "Android"

  @JsonProperty("version")
  val version = "0.1"
}
