// Stand-in for libsodium-jni's org.libsodium.jni.crypto.SecretBox: XSalsa20-Poly1305 with a
// 24-byte nonce, on Bouncy Castle. The box is the 16-byte tag followed by the ciphertext.
package org.libsodium.jni.crypto

import org.bouncycastle.crypto.engines.XSalsa20Engine
import org.bouncycastle.crypto.macs.Poly1305
import org.bouncycastle.crypto.params.KeyParameter
import org.bouncycastle.crypto.params.ParametersWithIV
import java.security.MessageDigest

/**
 * Each call builds a fresh XSalsa20 stream from the key and nonce, so reusing a nonce under one
 * key repeats the stream; decrypt compares tags in constant time and only then deciphers.
 */
class SecretBox(private val key: ByteArray) {

    private companion object {
        const val TAG_BYTES = 16
    }

    fun encrypt(nonce: ByteArray, message: ByteArray): ByteArray {
        val (stream, macKey) = start(nonce)
        val cipherText = ByteArray(message.size).also { stream.processBytes(message, 0, message.size, it, 0) }
        return tag(macKey, cipherText) + cipherText
    }

    fun decrypt(nonce: ByteArray, box: ByteArray): ByteArray {
        require(box.size >= TAG_BYTES) { "Box too short" }
        val (stream, macKey) = start(nonce)
        val cipherText = box.copyOfRange(TAG_BYTES, box.size)
        if (!MessageDigest.isEqual(tag(macKey, cipherText), box.copyOf(TAG_BYTES))) {
            throw RuntimeException("Decryption failed. Ciphertext failed verification")
        }
        return ByteArray(cipherText.size).also { stream.processBytes(cipherText, 0, cipherText.size, it, 0) }
    }

    // The first 32 bytes of the key stream are the one-time Poly1305 key.
    private fun start(nonce: ByteArray): Pair<XSalsa20Engine, ByteArray> {
        val stream = XSalsa20Engine().apply { init(true, ParametersWithIV(KeyParameter(key), nonce)) }
        val macKey = ByteArray(32).also { stream.processBytes(ByteArray(32), 0, 32, it, 0) }
        return stream to macKey
    }

    private fun tag(macKey: ByteArray, data: ByteArray): ByteArray = Poly1305().run {
        init(KeyParameter(macKey))
        update(data, 0, data.size)
        ByteArray(TAG_BYTES).also { doFinal(it, 0) }
    }
}
