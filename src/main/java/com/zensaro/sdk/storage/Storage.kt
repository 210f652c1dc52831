/*
 * Defines the read-or-null and store contract that every storage in this file follows, with clear
 * added for pairing session info and crypto keys; the typed subinterfaces only fix each value
 * type.
 */
package com.zensaro.sdk.storage

import com.zensaro.sdk.models.DeviceInfo
import com.zensaro.sdk.models.PairingSessionInfo
import com.zensaro.sdk.models.SessionInfo
import com.zensaro.sdk.security.CryptoKeys

interface Storage<T> {
    fun read(): T?
    fun store(value: T)
}

interface ClearableStorage<T> : Storage<T> {
    fun clear()
}

interface DeviceInfoStorage : Storage<DeviceInfo>

interface SessionInfoStorage : Storage<SessionInfo>

interface PairingSessionInfoStorage : ClearableStorage<PairingSessionInfo>

interface CryptoKeysStorage : ClearableStorage<CryptoKeys>
