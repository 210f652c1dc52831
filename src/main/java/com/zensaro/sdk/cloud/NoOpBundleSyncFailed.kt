/*
 * Zero-argument callback whose invocation does nothing and returns Unit.
 */
package com.zensaro.sdk.cloud

internal object NoOpBundleSyncFailed : () -> Unit {
    // No-op callback.
    override fun invoke() {}
}
