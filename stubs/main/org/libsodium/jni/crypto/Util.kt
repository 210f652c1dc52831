// Stand-in for libsodium-jni's org.libsodium.jni.crypto.Util: the called byte array helpers.
package org.libsodium.jni.crypto

object Util {
    @JvmStatic
    fun merge(first: ByteArray, second: ByteArray): ByteArray = first + second

    @JvmStatic
    fun slice(buffer: ByteArray, start: Int, end: Int): ByteArray = buffer.copyOfRange(start, end)
}
