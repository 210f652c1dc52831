// Stand-in for libsodium-jni's org.libsodium.jni.keys (KeyPair, SigningKey, VerifyKey): X25519 and
// Ed25519 detached signatures, on Bouncy Castle.
package org.libsodium.jni.keys

import java.security.SecureRandom
import org.bouncycastle.math.ec.rfc7748.X25519
import org.bouncycastle.math.ec.rfc8032.Ed25519

class Key(private val bytes: ByteArray) {
    fun toBytes(): ByteArray = bytes.copyOf()
}

/** An X25519 key pair. */
class KeyPair {
    val privateKey = Key(ByteArray(X25519.SCALAR_SIZE).also { X25519.generatePrivateKey(SecureRandom(), it) })
    val publicKey = Key(ByteArray(X25519.POINT_SIZE).also { X25519.generatePublicKey(privateKey.toBytes(), 0, it, 0) })
}

/** An Ed25519 signing key, made from its 32-byte seed. */
class SigningKey(seed: ByteArray) {
    constructor() : this(ByteArray(Ed25519.SECRET_KEY_SIZE).also { Ed25519.generatePrivateKey(SecureRandom(), it) })

    private val seed: ByteArray = seed.also {
        require(it.size == Ed25519.SECRET_KEY_SIZE) { "Invalid size for signing key: ${it.size}" }
    }.copyOf()

    val verifyKey = VerifyKey(ByteArray(Ed25519.PUBLIC_KEY_SIZE).also { Ed25519.generatePublicKey(this.seed, 0, it, 0) })

    fun toBytes(): ByteArray = seed.copyOf()

    /** The detached signature of [message]. */
    fun sign(message: ByteArray): ByteArray =
        ByteArray(Ed25519.SIGNATURE_SIZE).also { Ed25519.sign(seed, 0, message, 0, message.size, it, 0) }
}

class VerifyKey(private val key: ByteArray) {
    fun toBytes(): ByteArray = key.copyOf()

    /**
     * A wrong-sized key or signature, or a bad signature, gives false here, where the library
     * throws.
     */
    fun verify(message: ByteArray, signature: ByteArray): Boolean =
        signature.size == Ed25519.SIGNATURE_SIZE && key.size == Ed25519.PUBLIC_KEY_SIZE &&
            Ed25519.verify(signature, 0, key, 0, message, 0, message.size)
}
