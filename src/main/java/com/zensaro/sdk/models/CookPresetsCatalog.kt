/*
 * Describes a catalog of downloadable content entries, split into hierarchy entries and preset
 * entries that share one entry shape.
 */
package com.zensaro.sdk.models

import java.util.Date

data class CookPresetsCatalog(
    val hierarchies: List<Entry>,
    val presets: List<Entry>,
) {
    data class Entry(
        val bundleVersion: Int,
        val contentId: String,
        val contentVersion: Int,
        val createdTime: Date,
        val hashes: List<HashInfo>,
        val platform: String,
        val size: Int,
        val url: String,
        val uuid: String,
    ) {
        /**
         * Joins only contentId, bundleVersion and contentVersion, so "abc", 3 and 7 give
         * "abc-3-7"; other fields are left out.
         */
        override fun toString(): String {
            return "$contentId-$bundleVersion-$contentVersion"
        }
    }
}
