/*
 * Holds cavity, weight and probe readings mapped by Jackson; the JSON key probe fills the nullable
 * probes list.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty

data class SensorData(
        @JsonProperty("cavity") val cavity: Int,
        @JsonProperty("weight") val weight: Int,
        @JsonProperty("probe") val probes: List<Probe>?
) {
    data class Probe(
            @JsonProperty("id") val id: String,
            @JsonProperty("value") val value: Int
    )
}
