/*
 * Reports the device model string from the platform Build information.
 */
package com.zensaro.sdk.framework

import android.os.Build

internal object AndroidDeviceModelProvider: DeviceModelProvider {
    override val model: String
        get() = Build.MODEL
}
