/*
 * Implements the Cipher operations on libsodium: Base64 coding, SHA-256 and generichash hashing,
 * key-pair creation, signing, and SecretBox encryption. Encrypted text is Base64 of a 24-byte
 * random nonce followed by the SecretBox output, so encrypt and decrypt must agree on that layout.
 * verifySignature expects each signature to carry an 8-byte key fingerprint, as getFingerprint
 * makes, ahead of the signature bytes.
 */
package com.zensaro.sdk.security

import com.zensaro.sdk.util.Logr
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.security.SecureRandom
import org.libsodium.jni.NaCl
import org.libsodium.jni.Sodium
import org.libsodium.jni.crypto.SecretBox
import org.libsodium.jni.crypto.Util
import org.libsodium.jni.keys.SigningKey
import org.libsodium.jni.keys.VerifyKey
import org.spongycastle.util.encoders.Base64

internal class LibsodiumCipher : Cipher {

    companion object {
        private const val TAG = "LibsodiumCipher"
        private const val FINGERPRINT_LENGTH = 8
    }

    private val sodium = NaCl.sodium()

    private val secureRandom = SecureRandom()

    override fun decodeBase64(message: String): ByteArray = Base64.decode(message)
    override fun encodeBase64(message: ByteArray): String = Base64.toBase64String(message)

    override fun sha256(data: ByteArray): ByteArray {
        val result = ByteArray(32) // SHA-256's digest length is 32-bytes
        Sodium.crypto_hash_sha256(result, data, data.size)
        return result
    }

    override fun getFingerprint(data: ByteArray): ByteArray {
        val fingerprint = ByteArray(FINGERPRINT_LENGTH)
        // An empty key of length 0 makes this an unkeyed hash, so the same data always yields the
        // same 8-byte fingerprint.
        Sodium.crypto_generichash(fingerprint, fingerprint.size, data, data.size, byteArrayOf(), 0)
        return fingerprint
    }

    override fun getSymmetricEncryptionKey(seed: ByteArray): ByteArray {
        val symmEncKeyLen = 32
        val symmKey = ByteArray(symmEncKeyLen)
        // Deterministic: one seed always gives the same 32-byte key, which encrypt and decrypt
        // then hand to SecretBox.
        Sodium.crypto_generichash(symmKey, symmKey.size, seed, seed.size, byteArrayOf(), 0)
        return symmKey
    }

    override fun generateEncryptionKeyPair(): KeyPair {
        val kp = org.libsodium.jni.keys.KeyPair()
        val privateKey = kp.privateKey.toBytes()
        val publicKey = kp.publicKey.toBytes()
        // KeyPair takes the public key first, then the private key.
        return KeyPair(publicKey, privateKey)
    }

    override fun generateSigningKeyPair(): KeyPair {
        val signingKey = SigningKey()
        // Same order as above: the verify key first, then the signing key bytes.
        return KeyPair(signingKey.verifyKey.toBytes(), signingKey.toBytes())
    }

    override fun getSignature(message: String, key: ByteArray): ByteArray {
        val signingKey = SigningKey(key)
        val signedMessage = signingKey.sign(message.toByteArray())
        return signedMessage
    }

    override fun encrypt(message: String, key: ByteArray): String {
        // 24-byte nonce, prepended to the ciphertext
        val nonce = ByteArray(24).apply {
            // A fresh random nonce on each call means encrypting one message twice gives different
            // output.
            secureRandom.nextBytes(this)
        }
        val secretBox = SecretBox(key)
        val encryptedData = secretBox.encrypt(nonce, message.toByteArray(StandardCharsets.UTF_8))
        // Bytes 0 to 23 hold the nonce and the rest the SecretBox output, and decrypt splits at
        // that same offset.
        val nonceAndData = Util.merge(nonce, encryptedData)
        return Base64.toBase64String(nonceAndData)
    }

    override fun decrypt(key: ByteArray, encoded: String): String {
        val nonceAndData = Base64.decode(encoded)
        // Splits at byte 24, the nonce length that encrypt writes, and treats the remainder as the
        // SecretBox output.
        val nonce = Util.slice(nonceAndData, 0, 24)
        val encryptedDataOnly = Util.slice(nonceAndData, 24, nonceAndData.size)
        val secretBox = SecretBox(key)
        return String(secretBox.decrypt(nonce, encryptedDataOnly), StandardCharsets.UTF_8)
    }

    override fun verifySignature(message: String, signature: String, expectedKey: ByteArray, expectedFingerprint: ByteArray): Boolean {
        val messageBytes = message.toByteArray()

        val verifyKey = VerifyKey(expectedKey)
        val signatureBytes = Base64.decode(signature)
        // The decoded signature starts with the 8-byte key fingerprint, so a 72-byte input splits
        // into 8 fingerprint bytes and 64 signature bytes.
        val (fingerprint, signatureWithoutFingerprint) = Util.slice(signatureBytes, 0, FINGERPRINT_LENGTH) to Util.slice(signatureBytes, FINGERPRINT_LENGTH, signatureBytes.size)

        // If the key fingerprint in the signature does not match the expected fingerprint
        if (!Arrays.equals(expectedFingerprint, fingerprint)) {
            Logr.e(TAG, "Key fingerprint does not match for message: $message")
            // A fingerprint mismatch returns false before any signature check runs.
            return false
        }

        // If the signature is not correct
        val signatureCorrect = verifyKey.verify(messageBytes, signatureWithoutFingerprint)
        if (!signatureCorrect) {
            Logr.e(TAG, "Message signature verification failed for message: $message")
        }
        // True only when the fingerprint matched and the signature verifies against expectedKey.
        return signatureCorrect
    }

}
