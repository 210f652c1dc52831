// Stand-in for libsodium-jni's org.libsodium.jni.Sodium and NaCl (the jar on Maven Central has no
// native library): the called members, on Bouncy Castle.
package org.libsodium.jni

import org.bouncycastle.crypto.digests.Blake2bDigest
import org.bouncycastle.crypto.digests.SHA256Digest

class Sodium {
    companion object {
        @JvmStatic
        fun crypto_hash_sha256(out: ByteArray, input: ByteArray, inlen: Int): Int {
            SHA256Digest().run {
                update(input, 0, inlen)
                doFinal(out, 0)
            }
            return 0
        }

        /** BLAKE2b of [input] with [outlen] bytes of digest, keyed when [keylen] > 0. */
        @JvmStatic
        fun crypto_generichash(out: ByteArray, outlen: Int, input: ByteArray, inlen: Int, key: ByteArray, keylen: Int): Int {
            // Lengths outside what BLAKE2b allows throw here, where libsodium returns -1.
            Blake2bDigest(if (keylen > 0) key.copyOf(keylen) else null, outlen, null, null).run {
                update(input, 0, inlen)
                doFinal(out, 0)
            }
            return 0
        }
    }
}

object NaCl {
    fun sodium(): Sodium = Sodium()
}
