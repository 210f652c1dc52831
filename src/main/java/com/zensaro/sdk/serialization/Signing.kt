/*
 * Signs outgoing messages with the companion app's stored signing key pair. Checks incoming
 * messages against the oven's public signing key saved from pairing. On sign, the public key's
 * fingerprint is put in front of the signature and the result is Base64-encoded.
 */
package com.zensaro.sdk.serialization

import com.zensaro.sdk.security.Cipher
import com.zensaro.sdk.storage.CryptoKeysStorage
import com.zensaro.sdk.storage.PairingSessionInfoStorage

class Signing(
    private val cipher: Cipher,
    private val keyStorage: CryptoKeysStorage,
    private val securityStorage: PairingSessionInfoStorage
) {

    companion object {
        // default empty keys values in case they have not been generated yet
        private val EMPTY_BYTES = ByteArray(0)
    }

    fun sign(message: String): String {
        // load companion app's signing keys
        val (signingPrivateKey, signingPublicKey) = keyStorage.read()?.signingKeyPair?.let {
            it.privateKey to it.publicKey
        } ?: (EMPTY_BYTES to EMPTY_BYTES)

        val publicKeyFingerprint = cipher.getFingerprint(signingPublicKey)
        val signature = cipher.getSignature(message, signingPrivateKey)
        // The fingerprint bytes come first, then the signature bytes, in one Base64 string.
        return cipher.encodeBase64(publicKeyFingerprint + signature)
    }

    fun verify(message: String, signature: String?): Boolean {
        val publicSigningKey = securityStorage.read()?.publicSigningKey
        // A missing signature or stored key returns false without calling the cipher.
        if (signature == null || publicSigningKey == null) {
            return false
        }

        val signingPublicKey = cipher.decodeBase64(publicSigningKey)
        val fingerprint = cipher.getFingerprint(signingPublicKey)

        return cipher.verifySignature(
            signed = extractSignedMessage(message, signature),
            signature = signature,
            signingPublicKey = signingPublicKey,
            fingerprint = fingerprint
        )
    }

    private fun extractSignedMessage(message: String, signature: String): String {
        // Removes every occurrence of the signature text, e.g. "abcSIG" with "SIG" gives "abc".
        return message.replace(signature, "")
    }
}
