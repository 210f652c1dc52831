/*
 * Holds a progress report read by Jackson, which maps snake_case JSON keys such as label_type onto
 * shorter Kotlin property names like type.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty

data class ProgressData(
        @JsonProperty("percentage") val percentage: Float,
        @JsonProperty("label_type") val type: String,
        @JsonProperty("label_value") val value: Int,
        @JsonProperty("label_text") val labelText: Label?,
        @JsonProperty("sublabel") val sublabel: Label?
) {
    /**
     * Id and value pair, used for both the label text and the sublabel.
     */
    data class Label(
            @JsonProperty("id") val id: String,
            @JsonProperty("value") val value: String
    )
}
