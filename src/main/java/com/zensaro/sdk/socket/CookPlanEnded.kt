package com.zensaro.sdk.socket

/**
 * Marks the end of a cooking plan
 */
data class CookPlanEnded(
    val sessionId: String,
    val type: Type
) : IncomingMessage() {
    /**
     * How the plan ended; these two values are the only outcomes.
     */
    enum class Type {
        COMPLETED,
        CANCELED
    }
}
