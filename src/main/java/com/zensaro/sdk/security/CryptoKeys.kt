package com.zensaro.sdk.security

class KeyPair(val publicKey: ByteArray, val privateKey: ByteArray)

/**
 * The companion's own keys of a pairing.
 */
class CryptoKeys(val encryptionKeyPair: KeyPair, val signingKeyPair: KeyPair)
