/*
 * Creates a new SpongyCastleSrpVerifier on each call; it takes no dependencies from Injections.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.security.SpongyCastleSrpVerifier

internal object VerifierFactory : () -> SpongyCastleSrpVerifier {
    override fun invoke(): SpongyCastleSrpVerifier = SpongyCastleSrpVerifier()
}
