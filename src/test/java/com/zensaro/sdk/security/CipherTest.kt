package com.zensaro.sdk.security

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CipherTest {
    private val cipher = LibsodiumCipher()

    @Test
    fun pinGetsItsLuhnCheckDigit() {
        val verifier = SpongyCastleSrpVerifier()
        // Luhn check digits: 7992739871 gets 3. For 12345, doubling every second digit from the
        // right gives 10→1, 4, 6, 2, 2, which sum to 15, so the digit is 5.
        assertEquals("79927398713", verifier.appendCheckDigit("7992739871"))
        assertEquals("00000", verifier.appendCheckDigit("0000"))
        assertEquals("123455", verifier.appendCheckDigit("12345"))
    }

    @Test
    fun signatureHoldsOnlyForItsMessageAndKey() {
        val keys = cipher.generateSigningKeyPair()
        val other = cipher.generateSigningKeyPair()
        val message = """{"message_code":11011,"signature":""}"""
        val fingerprint = cipher.getFingerprint(keys.publicKey)
        // The signature string is Base64 of the 8-byte key fingerprint followed by the detached
        // signature.
        val signature = cipher.encodeBase64(fingerprint + cipher.getSignature(message, keys.privateKey))

        assertTrue(cipher.verifySignature(message, signature, keys.publicKey, fingerprint))
        // A changed message, another key pair, or another key's fingerprint in front of a good
        // signature each make verification fail.
        assertFalse(cipher.verifySignature(message.replace("11011", "11012"), signature, keys.publicKey, fingerprint))
        assertFalse(cipher.verifySignature(message, signature, other.publicKey, cipher.getFingerprint(other.publicKey)))
        val forged = cipher.encodeBase64(cipher.getFingerprint(other.publicKey) + cipher.getSignature(message, keys.privateKey))
        assertFalse(cipher.verifySignature(message, forged, other.publicKey, cipher.getFingerprint(other.publicKey)))
    }

    @Test
    fun encryptedTextOpensOnlyWithItsKey() {
        val key = cipher.getSymmetricEncryptionKey(byteArrayOf(1, 2, 3))
        val encrypted = cipher.encrypt("oven info", key)
        assertEquals("oven info", cipher.decrypt(key, encrypted))
        // Decrypting with a key made from other bytes throws; it does not return garbage.
        assertThrows(RuntimeException::class.java) { cipher.decrypt(cipher.getSymmetricEncryptionKey(byteArrayOf(4)), encrypted) }
    }
}
