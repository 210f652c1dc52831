/*
 * Keeps device info and session tokens as plain strings in one private SharedPreferences file
 * shared by both classes, each field under its own key. A read gives null unless every field of
 * its value is present, so a partly written value reads as nothing.
 */
package com.zensaro.sdk.storage

import android.content.Context
import com.zensaro.sdk.models.DeviceInfo
import com.zensaro.sdk.models.SessionInfo

private const val PREFERENCES = "zensaro_sdk"

internal class SharedPreferencesDeviceInfoStorage(context: Context) : DeviceInfoStorage {
    private val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun read(): DeviceInfo? {
        // Any one missing key makes the whole value null; for example, with device_id stored but
        // device_name not, read returns null.
        val password = prefs.getString("device_password", null) ?: return null
        val deviceId = prefs.getString("device_id", null) ?: return null
        val deviceName = prefs.getString("device_name", null) ?: return null
        return DeviceInfo(password, deviceId, deviceName)
    }

    override fun store(value: DeviceInfo) {
        // All three fields go through one editor and one apply, so they are committed together.
        prefs.edit()
            .putString("device_password", value.password)
            .putString("device_id", value.deviceId)
            .putString("device_name", value.deviceName)
            .apply()
    }
}

internal class SharedPreferencesSessionInfoStorage(context: Context) : SessionInfoStorage {
    private val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun read(): SessionInfo? {
        val accessToken = prefs.getString("access_token", null) ?: return null
        val refreshToken = prefs.getString("refresh_token", null) ?: return null
        return SessionInfo(accessToken, refreshToken)
    }

    override fun store(value: SessionInfo) {
        prefs.edit()
            .putString("access_token", value.accessToken)
            .putString("refresh_token", value.refreshToken)
            .apply()
    }
}
