/*
 * Declares, with no implementation here, the crypto calls of pairing and messaging. Keys pass as
 * raw byte arrays, while plaintexts and ciphertexts pass as strings; decrypt takes the key first,
 * unlike encrypt.
 */
package com.zensaro.sdk.security

/**
 * The cryptography of pairing and messaging.
 */
interface Cipher {
    fun decodeBase64(message: String): ByteArray
    fun encodeBase64(message: ByteArray): String
    fun sha256(data: ByteArray): ByteArray
    fun getFingerprint(data: ByteArray): ByteArray
    fun getSymmetricEncryptionKey(seed: ByteArray): ByteArray
    fun generateEncryptionKeyPair(): KeyPair
    fun generateSigningKeyPair(): KeyPair
    fun getSignature(message: String, key: ByteArray): ByteArray
    fun encrypt(message: String, key: ByteArray): String
    fun decrypt(key: ByteArray, encoded: String): String
    fun verifySignature(signed: String, signature: String, signingPublicKey: ByteArray, fingerprint: ByteArray): Boolean
}
