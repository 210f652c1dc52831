package com.zensaro.sdk.security

/**
 * Encrypts stored strings with a key that the platform's key store keeps.
 */
internal interface KeyStoreCipher {
    fun encrypt(value: String): String
    fun decrypt(value: String): String
}
