/*
 * Stores single values encrypted in a private SharedPreferences file. store serializes the value,
 * encrypts it with the key-store cipher and saves it under the instance's key; read reverses those
 * steps; clear removes the entry. The two subclasses only fix the key and the value type, so
 * crypto keys and pairing session info each take one entry in the same file.
 */
package com.zensaro.sdk.storage

import android.content.Context
import com.zensaro.sdk.models.PairingSessionInfo
import com.zensaro.sdk.security.CryptoKeys
import com.zensaro.sdk.security.KeyStoreCipher
import com.zensaro.sdk.serialization.Deserializer
import com.zensaro.sdk.serialization.Serializer

/**
 * Keeps one value in SharedPreferences, serialized and encrypted by the [KeyStoreCipher].
 */
internal open class SecureStorage<T>(
    context: Context,
    private val key: String,
    private val cipher: KeyStoreCipher,
    private val serializer: Serializer<T>,
    private val deserializer: Deserializer<T>
) : ClearableStorage<T> {
    private val prefs = context.getSharedPreferences("zensaro_sdk_secure", Context.MODE_PRIVATE)

    /**
     * A missing entry gives null without touching the cipher or deserializer; an entry that fails
     * to decrypt or parse lets their exception through.
     */
    override fun read(): T? = prefs.getString(key, null)?.let { deserializer.deserialize(cipher.decrypt(it)) }

    override fun store(value: T) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read right
        // after store sees the new value.
        prefs.edit().putString(key, cipher.encrypt(serializer.serialize(value))).apply()
    }

    override fun clear() {
        prefs.edit().remove(key).apply()
    }
}

internal class CryptoKeysSecureStorage(
    context: Context,
    keyStoreCipher: KeyStoreCipher,
    serializer: Serializer<CryptoKeys>,
    deserializer: Deserializer<CryptoKeys>
) : SecureStorage<CryptoKeys>(context, "crypto_keys", keyStoreCipher, serializer, deserializer), CryptoKeysStorage

internal class PairingSessionInfoSecureStorage(
    context: Context,
    cipher: KeyStoreCipher,
    pairingSessionEnCoder: Serializer<PairingSessionInfo>,
    pairingSessionDecoder: Deserializer<PairingSessionInfo>
) : SecureStorage<PairingSessionInfo>(context, "pairing_session_info", cipher, pairingSessionEnCoder, pairingSessionDecoder),
    PairingSessionInfoStorage
