/*
 * Holds one cooking plan as immutable data: food, ordered steps, temperature unit, preset version,
 * session id and current step id, with optional probes and ETA state.
 */
package com.zensaro.sdk.models

data class CookPlan(
    val id: Int,
    val intensity: Int?,
    val food: Food,
    val steps: List<CookStep>,
    val temperatureUnit: Temperature.Unit,
    val presetVersion: Int,
    val sessionId: String,
    val currentStepId: Int,
    val probes: List<Probe>?,
    val etaInfo: EtaInfo?,
) {
    data class Food(
        val name: String,
        val isPrimitive: Boolean,
    )

    /**
     * Each probe pairs a LEFT or RIGHT side with an integer value.
     */
    data class Probe(val type: Type, val value: Int) {
        enum class Type { LEFT, RIGHT }
    }

    enum class EtaInfo { UNKNOWN, CALCULATING, ACQUIRED, FALLBACK }
}
