package com.zensaro.sdk.cloud

internal object OvenControllerStartupClosure3 : () -> Unit {
    // No-op callback.
    override fun invoke() {}
}
