/*
 * Exposes Signing.verify as a function that takes the encoded JSON and optional encoded message
 * data and returns whether the check passes.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.serialization.Signing

internal class SignatureVerifier(
        private val signing: Signing
) : (String, String?) -> Boolean {
    override fun invoke(encodedJson: String, encodedMessageData: String?): Boolean
            = signing.verify(encodedJson, encodedMessageData)
}
