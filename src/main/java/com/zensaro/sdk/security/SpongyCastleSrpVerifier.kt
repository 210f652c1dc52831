package com.zensaro.sdk.security

import java.math.BigInteger
import java.security.SecureRandom
import org.spongycastle.crypto.agreement.srp.SRP6Server
import org.spongycastle.crypto.agreement.srp.SRP6StandardGroups
import org.spongycastle.crypto.agreement.srp.SRP6VerifierGenerator
import org.spongycastle.crypto.digests.SHA256Digest
import org.spongycastle.util.BigIntegers
import org.spongycastle.util.encoders.Base64

/**
 * The companion's side of the SRP-6 handshake: it is the verifier of the pin that the user types
 * at the oven.
 */
class SpongyCastleSrpVerifier {

    companion object {
        val GROUP = SRP6StandardGroups.rfc5054_2048
        val IDENTITY = ByteArray(0)
        private const val SALT_LENGTH = 16
    }

    private val random = SecureRandom()
    private var salt = ByteArray(0)
    private var verifier = BigInteger.ZERO

    /** Makes a new salt and the verifier of [pin]. */
    fun init(pin: String) {
        salt = ByteArray(SALT_LENGTH).also(random::nextBytes)
        verifier = SRP6VerifierGenerator().run {
            init(GROUP, SHA256Digest())
            generateVerifier(salt, IDENTITY, pin.toByteArray())
        }
    }

    /** Takes the oven's base64 A, and gives salt, B and the shared secret. */
    fun startAuthentication(base64AKey: String): SrpKeys {
        val server = SRP6Server().apply { init(GROUP, verifier, SHA256Digest(), random) }
        val b = server.generateServerCredentials()
        val secret = server.calculateSecret(BigInteger(1, Base64.decode(base64AKey)))
        return SrpKeys(Base64.toBase64String(salt), Base64.toBase64String(BigIntegers.asUnsignedByteArray(b)),
                BigIntegers.asUnsignedByteArray(secret))
    }

    /** Appends the Luhn check digit of [pin]. */
    fun appendCheckDigit(pin: String): String {
        val sum = pin.reversed().mapIndexed { i, c ->
            val digit = c - '0'
            if (i % 2 == 0) (digit * 2).let { if (it > 9) it - 9 else it } else digit
        }.sum()
        return pin + (10 - sum % 10) % 10
    }
}
