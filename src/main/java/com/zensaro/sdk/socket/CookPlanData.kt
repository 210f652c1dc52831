package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents the cook plan data
 */
data class CookPlanData(
    @field:JsonProperty("food")
    val food: Food,

    @field:JsonProperty("temperature_unit")
    val temperatureUnit: String,

    @field:JsonProperty("session_id")
    val sessionId: String,

    @field:JsonProperty("step_state")
    val stepState: StepState
) {

    /**
     * Represents the food object
     */
    data class Food(
        @field:JsonProperty("name")
        val name: String,

        @field:JsonProperty("plan")
        val plan: Plan,

        @field:JsonProperty("preset_version")
        val presetVersion: Int
    ) {

        /**
         * Represents the plan object
         */
        data class Plan(
            @field:JsonProperty("id")
            val id: Int,

            @field:JsonProperty("intensity")
            val intensity: Int?,

            @field:JsonProperty("steps")
            val steps: List<Step>
        ) {

            /**
             * Represents a cooking step
             */
            data class Step(
                @field:JsonProperty("bottom_power_0")
                val bottomPower0: Int,

                @field:JsonProperty("broil_intensity")
                val broilIntensity: Int?,

                @field:JsonProperty("base_duration")
                val baseDuration: Int?,

                @field:JsonProperty("conv_0")
                val conv0: Int,

                @field:JsonProperty("conv_1")
                val conv1: Int,

                @field:JsonProperty("exit_criteria")
                val exitCriteria: List<ExitCriteria>?,

                @field:JsonProperty("id")
                val id: Int,

                @field:JsonProperty("presentation_type")
                val presentationType: String,

                @field:JsonProperty("cook_mode")
                val cookMode: String?,

                @field:JsonProperty("temperature_cavity")
                val temperatureCavity: Int,

                @field:JsonProperty("top_power_0")
                val topPower0: Int,

                @field:JsonProperty("top_power_1")
                val topPower1: Int
            ) {

                /**
                 * Represents exit criteria for a step
                 */
                data class ExitCriteria(
                    @field:JsonProperty("target")
                    val target: Target,

                    @field:JsonProperty("type")
                    val type: String
                ) {

                    /**
                     * Represents the target object in exit criteria
                     */
                    data class Target(
                        @field:JsonProperty("id")
                        val id: String?,

                        @field:JsonProperty("value")
                        val value: Int,
                    )
                }
            }
        }
    }

    /**
     * Represents the current step state
     */
    data class StepState(
        /**
         * The ID of the current step
         */
        @field:JsonProperty("step_id")
        val stepId: Int,

        /**
         * The index of the current step
         */
        @field:JsonProperty("step_index")
        val stepIndex: Int
    )
}
