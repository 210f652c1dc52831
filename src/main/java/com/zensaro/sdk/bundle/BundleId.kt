package com.zensaro.sdk.bundle

data class BundleId(
    val contentId: String,
    val bundleVersion: Int,
    val contentVersion: Int,
) {
    override fun toString(): String = buildString {
        append(contentId).append(" v").append(bundleVersion).append('.').append(contentVersion)
    }
}
