/*
 * Exposes Signing.sign as a (String) -> String function, which MessageDataSerDes calls to sign
 * outgoing data.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.serialization.Signing

internal class MessageSigner(
        private val signing: Signing
) : (String) -> String {
    override fun invoke(message: String): String = signing.sign(message)
}
