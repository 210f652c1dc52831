/*
 * Immutable holder for a cook's progress. It carries a value read according to its type, a
 * percentage, optional ETA labels and times, and optional actions. It has no logic beyond
 * data-class equality and copy.
 */
package com.zensaro.sdk.models

data class CookProgress(
    val value: Int?,
    val type: Type,
    val percentage: Float,
    val etaLabel: EtaLabel?,
    val etaSubLabel: EtaSubLabel?,
    val elapsedTime: Int?,
    val remainingTime: Int?,
    val actions: List<Action>?
) {

    enum class Type {
        TIME, TEMPERATURE, TEXT, ICON;
    }

    enum class EtaLabel {
        CALCULATING, RECALCULATING;
    }

    enum class EtaSubLabel {
        OPTIMISTIC, PESSIMISTIC
    }

    data class Action(
        val type: Type,
        val labelType: String,
        val messageCode: Int
    ) {
        enum class Type {
            KEEP_COOKING, END_COOK
        }
    }
}
