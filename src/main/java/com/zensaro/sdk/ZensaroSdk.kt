/*
 * Passes each public call through to one DeviceManager created with the object. init sets up the
 * injected dependencies from the application and config first, then initializes the manager, and
 * last adds an observer built on that manager to the process lifecycle. The remaining functions
 * only forward their arguments and return the manager's results.
 */
package com.zensaro.sdk

import android.app.Application
import android.arch.lifecycle.ProcessLifecycleOwner
import com.zensaro.sdk.cloud.DeviceManager
import com.zensaro.sdk.framework.ProcessObserver
import com.zensaro.sdk.injections.Injections

/**
 * The SDK's start: call [init] once, then use the paired devices through this object.
 */
object ZensaroSdk {
    private val deviceManager = DeviceManager()

    fun init(application: Application, config: Config) {
        Injections.init(application, config)
        deviceManager.init()
        ProcessLifecycleOwner.get().lifecycle.addObserver(ProcessObserver(deviceManager))
    }

    fun pairedDevices() = deviceManager.pairedDevices()
    fun setCallback(callback: DeviceManager.Callback?) = deviceManager.setCallback(callback)
    fun startPairing(callback: PairingCallback) = deviceManager.startPairing(callback)
    fun deletePairing(devicePairing: DevicePairing, callback: DeletePairingCallback) =
        deviceManager.deletePairing(devicePairing, callback)
    fun controller(devicePairing: DevicePairing) = deviceManager.controller(devicePairing)
}
