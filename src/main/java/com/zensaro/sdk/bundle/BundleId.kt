/*
 * Keys a bundle by content id and its two version numbers, so bundle metadata and catalog entries
 * can be compared through data-class equality.
 */
package com.zensaro.sdk.bundle

import com.zensaro.sdk.models.CookPresetsCatalog

data class BundleId(
    val contentId: String,
    val bundleVersion: Int,
    val contentVersion: Int,
) {
    /**
     * For content id "abc", bundle version 2 and content version 5, this gives "abc v2.5".
     */
    override fun toString(): String = buildString {
        append(contentId).append(" v").append(bundleVersion).append('.').append(contentVersion)
    }
}

fun BundleInfo.toBundleId(): BundleId = BundleId(
    contentId = contentId,
    bundleVersion = bundleVersion,
    contentVersion = contentVersion
)

fun CookPresetsCatalog.Entry.toBundleId(): BundleId = BundleId(
    contentId = contentId,
    bundleVersion = bundleVersion,
    contentVersion = contentVersion
)
