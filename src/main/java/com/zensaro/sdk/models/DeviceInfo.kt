/*
 * Holds a device's password, ID and name.
 */
package com.zensaro.sdk.models

import java.util.UUID

class DeviceInfo(
    val password: String,
    val deviceId: String,
    val deviceName: String
) {

    companion object {

        /**
         * Returns a random UUID as 32 hex characters without hyphens.
         */
        fun generate(): String {
            return UUID.randomUUID().toString().replace("-", "")
        }
    }
}
