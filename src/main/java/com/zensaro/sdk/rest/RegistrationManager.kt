/*
 * Keeps a device identity and session tokens. getDeviceInfo reads the stored DeviceInfo, creating
 * and storing one on first use and rewriting its name when the name provider reports a different
 * one. refreshTokens uses the stored refresh token when there is one and otherwise registers with
 * the device id and password. Either path saves a new session only when both tokens are present.
 * The public methods are synchronized on the instance, so concurrent calls on one manager run one
 * at a time.
 */
package com.zensaro.sdk.rest

import android.content.Context
import com.zensaro.sdk.framework.DeviceModelProvider
import com.zensaro.sdk.framework.DeviceNameProvider
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.models.DeviceInfo
import com.zensaro.sdk.models.SessionInfo
import com.zensaro.sdk.storage.DeviceInfoStorage
import com.zensaro.sdk.storage.SessionInfoStorage
import com.zensaro.sdk.util.Logr

class RegistrationManager(val context: Context) {
  private val juneApi: JuneApi = Injections.juneApi
  private val deviceNameProvider: DeviceNameProvider = Injections.deviceNameProvider
  private val deviceModelProvider: DeviceModelProvider = Injections.deviceModelProvider
  private val deviceInfoStorage: DeviceInfoStorage=  Injections.deviceInfoStorage
  private val sessionInfoStorage: SessionInfoStorage = Injections.sessionInfoStorage

  class DeviceCredentials(val deviceId: String, val password: String)

  private fun fetchOrGenerateDeviceCredentials(): DeviceCredentials {
    val deviceInfo: DeviceInfo = getDeviceInfo()
    return DeviceCredentials(deviceInfo.deviceId, deviceInfo.password)
  }

  /**
   * Synchronized so two callers cannot both find nothing stored and each generate and store
   * different credentials.
   */
  @Synchronized
  fun getDeviceInfo(): DeviceInfo {
    var deviceInfo: DeviceInfo? = deviceInfoStorage.read()
    val newDeviceName = deviceNameProvider.name
    // A null provider name never triggers a rename, so the stored name is kept.
    if (newDeviceName != null && deviceInfo != null && deviceInfo.deviceName != newDeviceName) {
      // Keep the stored credentials but pick up the renamed device
      deviceInfo =
        DeviceInfo(
          deviceInfo.password, deviceInfo.deviceId, newDeviceName
        )
      deviceInfoStorage.store(deviceInfo)
    }
    if (deviceInfo == null) {
      deviceInfo = generateDeviceInfo()
      deviceInfoStorage.store(deviceInfo)
    }
    return deviceInfo
  }

  private fun generateDeviceInfo(): DeviceInfo {
    // Falls back to the model when no name is available; password and id come from two separate
    // generate() calls, password first to match the constructor order.
    val deviceName: String = deviceNameProvider.name ?: deviceModelProvider.model
    return DeviceInfo(DeviceInfo.generate(), DeviceInfo.generate(), deviceName)
  }

  /**
   * Returns false and stores nothing when either token is missing, so a partial pair never
   * overwrites the saved session.
   */
  private fun storeTokens(tokenData: TokenData): Boolean {
    val accessToken = tokenData.accessToken
    val refreshToken = tokenData.refreshToken
    if (accessToken != null && refreshToken != null) {
      Logr.i(TAG, "Saving access token and refresh token")

      sessionInfoStorage.store(
        SessionInfo(
          accessToken= accessToken,
          refreshToken = refreshToken
        )
      )
      return true
    }
    return false
  }

  @Synchronized
  fun refreshTokens(): TokenData? {
    val sessionInfo = sessionInfoStorage.read()
    val refreshToken = sessionInfo?.refreshToken
    // A failed refresh returns null without falling back to registration; registration happens
    // only when no refresh token is stored.
    return if (refreshToken != null) {
      // If we have a refresh token, refresh the session.
      val tokensResponse =
        juneApi.refreshTokens(refreshToken).executeForSuccessBody()
      val storeTokens = tokensResponse?.let { storeTokens(tokensResponse) } ?: false
      if (storeTokens) tokensResponse else null
    } else {
      // If we do not have a refresh token, we need to register as a companion device.
      registerCompanion()
    }
  }

  /* Registration works as follows:
       - fetch the stored device credentials or generate new ones
       - register with the device credentials
       - store access and refresh tokens
   */
  private fun registerCompanion(): TokenData? {
    // Retrieve or generate device credentials
    val deviceCredentials = fetchOrGenerateDeviceCredentials()
    val registrationResponse = juneApi.registerCompanion(
        deviceCredentials.deviceId,
        deviceCredentials.password
      ).executeForSuccessBody()
    // A null response, success false, missing token data or an incomplete token pair all end in
    // null.
    if (registrationResponse?.success == true) {
      val tokenData = registrationResponse.tokenData
      if(tokenData != null && storeTokens(tokenData = tokenData)) {
        return tokenData
      }
    }
    return null
  }

  companion object {
    private const val TAG = "RegistrationManager"
  }
}
