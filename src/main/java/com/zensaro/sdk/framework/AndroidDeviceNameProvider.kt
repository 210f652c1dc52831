/*
 * Looks up the device name in system settings, falling back to the secure Bluetooth name setting,
 * and yields null when both are absent.
 */
package com.zensaro.sdk.framework

import android.content.Context
import android.provider.Settings

internal class AndroidDeviceNameProvider(private val context: Context): DeviceNameProvider {
    override val name: String?
        get() = Settings.System.getString(context.contentResolver, "device_name")
                ?: Settings.Secure.getString(context.contentResolver, "bluetooth_name")
}
