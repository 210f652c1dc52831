/*
 * Models one socket message for Jackson, mapping each property to its JSON key.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * NON_NULL leaves out null fields, but signature defaults to an empty string, so it is written
 * unless it is set to null explicitly.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class MessageData(
    @JsonProperty("message_code") val code: Int,
    @JsonProperty("data") val payload: Payload,
    @JsonProperty("v") val version: Int,
    @JsonProperty("order") val order: Long,
    @JsonProperty("time") val time: Long,
    @JsonProperty("signature") val signature: String? = "",
    @JsonProperty("target") val target: Target? = null,
    @JsonProperty("device_id") val deviceId: String? = null,
    @JsonProperty("device_name") val deviceName: String? = null
)
