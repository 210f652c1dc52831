/*
 * Holds a JSON response that carries a success flag and a list of Device entries.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty

class AssociatedDevicesResponse(
        @JsonProperty("success") val success: Boolean,
        @JsonProperty("devices") val devices: List<Device>)
