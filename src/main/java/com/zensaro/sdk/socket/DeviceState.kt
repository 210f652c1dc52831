/*
 * Incoming message that reports whether the device is active or idle.
 */
package com.zensaro.sdk.socket

class DeviceState(
    val status: Status
) : IncomingMessage() {
    enum class Status {
        ACTIVE,
        IDLE
    }
}
