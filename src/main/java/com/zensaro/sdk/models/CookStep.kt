/*
 * Immutable description of one cook step. It holds the cavity temperature, the heating bank and
 * fan power levels, an optional broil intensity and base duration, the criteria that end the step,
 * and how the step is presented. The enums only name cases, and nothing here computes with them.
 */
package com.zensaro.sdk.models

data class CookStep(
    val id: Int,
    val broilIntensity: Int?,
    val cavityTemperature: Int,
    val baseDuration: Int?,
    val bottomBankPower: Int,
    val topOuterBankPower: Int,
    val topInnerBankPower: Int,
    val leftConvectionFanPower: Int,
    val rightConvectionFanPower: Int,
    val exitCriteria: List<ExitCriteria>,
    val presentationType: PresentationType,
    val presentationMode: PresentationMode?
) {

    /**
     * Each criterion pairs a type with a single integer value, and probeType says which probe
     * applies or NONE.
     */
    data class ExitCriteria(
        val type: Type,
        val value: Int,
        val probeType: ProbeType,
    ) {

        enum class Type {
            DURATION, CAVITY_TARGET, PROBE_TARGET, FOOD_PRESENT;
        }

        enum class ProbeType {
            NONE, LEFT, RIGHT
        }
    }

    enum class PresentationType {
        UNKNOWN,
        PREHEAT,
        PREHEAT_AND_HOLD,
        UNBOUND_COOK,
        BOUND_COOK,
        COMPLETE_AND_HOLD,
        COMPLETE_AND_OFF
    }

    /**
     * UNKNOWN is an explicit case here, yet presentationMode may also be null, so both states must
     * be handled.
     */
    enum class PresentationMode {
        UNKNOWN,
        OFF,
        BAKE_STANDARD,
        BAKE_CONVECTION,
        ROAST_STANDARD,
        ROAST_CONVECTION,
        BROIL,
        TOAST,
        REHEAT,
        RAISE_CAVITY_TEMP,
        WARM,
        SLOW_COOK_HIGH,
        SLOW_COOK_LOW,
        DEHYDRATE,
        AIR_FRY_FROZEN,
        AIR_FRY_FRESH
    }
}
