/*
 * Jackson-bound model of one cook step's state. Each snake_case JSON key maps to a property
 * through @JsonProperty, with nested action and label objects.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty

data class CookStateData(
    @JsonProperty("step_id")
    val stepId: Int,
    @JsonProperty("progress")
    val progress: ProgressData,
    @JsonProperty("cook_time_elapsed")
    val cookTimeElapsed: Int?,
    @JsonProperty("cook_time_remaining")
    val cookTimeRemaining: Int?,
    @JsonProperty("actions")
    val actions: List<Action>?
) {
    /**
     * Each action pairs a string id and a numeric message code with a display label.
     */
    data class Action(
        @JsonProperty("id")
        val id: String,
        @JsonProperty("message_code")
        val messageCode: Int,
        @JsonProperty("label")
        val labelData: Label
    ) {
        data class Label(
            @JsonProperty("id")
            val id: String,
            @JsonProperty("value")
            val value: String
        )
    }
}
