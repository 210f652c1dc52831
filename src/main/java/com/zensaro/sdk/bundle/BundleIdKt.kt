@file:JvmName("BundleIdKt")

package com.zensaro.sdk.bundle

import com.zensaro.sdk.models.CookPresetsCatalog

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
