package com.zensaro.sdk.security

/**
 * A collection of keys necessary for establishing a secure connection using the Secure Remote Password
 * protocol
 */
data class SrpKeys(val base64salt: String, val base64BKey: String, val secret: ByteArray) {

    /**
     * The secret is compared by content, because the data-class default compares a ByteArray by
     * reference and equal keys would not match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SrpKeys

        if (base64salt != other.base64salt) return false
        if (base64BKey != other.base64BKey) return false
        if (!secret.contentEquals(other.secret)) return false

        return true
    }

    /**
     * The secret is hashed by content to stay consistent with equals.
     */
    override fun hashCode(): Int {
        var result = base64salt.hashCode()
        result = 31 * result + base64BKey.hashCode()
        result = 31 * result + secret.contentHashCode()
        return result
    }
}
