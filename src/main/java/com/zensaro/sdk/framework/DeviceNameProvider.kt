/*
 * Exposes an optional device name that implementations may leave null.
 */
package com.zensaro.sdk.framework

internal interface DeviceNameProvider {
    val name: String?
}
