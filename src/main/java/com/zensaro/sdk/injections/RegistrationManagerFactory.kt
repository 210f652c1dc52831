/*
 * Creates a new RegistrationManager on each call, using only the context held by Injections.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.rest.RegistrationManager

internal object RegistrationManagerFactory : () -> RegistrationManager {
    override fun invoke(): RegistrationManager = RegistrationManager(context =
    Injections.context)
}
