/*
 * Models an incoming reply that carries a result status and the numeric id of the request it
 * answers; being a data class, replies with equal fields compare equal.
 */
package com.zensaro.sdk.socket

data class Acknowledgement(
    val status: Status,
    val requestId: Long,
) : IncomingMessage() {

    enum class Status {
        SUCCESS,
        REQUEST_FAILURE,
        NOT_ALLOWED,
        INVALID_REQUEST,
        NOT_READY,
        CLEANING,
        DOOR_OPEN,
        PREHEAT_WARNING_PROBE_DETECTED,
        PREHEAT_WARNING_FOOD_PRESENT_AND_PROBE_DETECTED,
        PREHEAT_WARNING_FOOD_PRESENT,
        NO_FOOD_IN_OVEN,
        UNKNOWN
    }
}
