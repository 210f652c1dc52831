/*
 * Creates a new AndroidKeyStoreCipher on each call, using the context held by Injections.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.security.AndroidKeyStoreCipher

internal object KeyStoreCipherFactory : () -> AndroidKeyStoreCipher {
    override fun invoke(): AndroidKeyStoreCipher = AndroidKeyStoreCipher(
            context = Injections.context
    )
}
