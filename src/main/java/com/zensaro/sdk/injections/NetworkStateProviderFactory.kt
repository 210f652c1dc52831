/*
 * Creates a new AndroidNetworkStateProvider on each call, using the context held by Injections.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.framework.AndroidNetworkStateProvider

internal object NetworkStateProviderFactory : () -> AndroidNetworkStateProvider {
    override fun invoke(): AndroidNetworkStateProvider = AndroidNetworkStateProvider(
            context = Injections.context
    )
}
