package com.zensaro.sdk

/**
 * A connected appliance this companion is paired with.
 */
data class DevicePairing(
    val id: String,
    val model: String,
    val serialNumber: String
)
