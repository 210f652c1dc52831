/*
 * Creates a SharedPreferencesSessionInfoStorage over Injections.context. Unlike the pairing
 * storage, it is given no cipher and no serializer.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.storage.SharedPreferencesSessionInfoStorage

internal object SessionInfoStorageFactory : () -> SharedPreferencesSessionInfoStorage {
    override fun invoke(): SharedPreferencesSessionInfoStorage = SharedPreferencesSessionInfoStorage(
            context = Injections.context
    )
}
