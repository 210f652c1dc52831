/*
 * Exposes the device model as a non-null string behind a swappable interface.
 */
package com.zensaro.sdk.framework

internal interface DeviceModelProvider {
    val model: String
}
