/*
 * One device entry inside a devices list. Jackson maps snake_case keys such as oven_id and
 * model_number onto these properties, and every field is a non-null String.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty

data class Device(
        @JsonProperty("oven_id") val ovenId: String,
        @JsonProperty("name") val name: String,
        @JsonProperty("model_number") val modelNumber: String,
        @JsonProperty("serial_number") val serialNumber: String,
        @JsonProperty("version") val version: String)
