/*
 * Holds one preset catalog entry as read from JSON through field-level annotations and converts it
 * into the model CookPresetsCatalog.Entry.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty
import com.zensaro.sdk.models.CookPresetsCatalog
import java.util.Date

data class PresetCatalogEntryResponse(
    @field:JsonProperty("bundle_version") private val bundleVersion: Int,
    @field:JsonProperty("content_id") private val contentId: String,
    @field:JsonProperty("content_version") private val contentVersion: Int,
    @field:JsonProperty("created_time") private val createdTime: Long,
    @field:JsonProperty("hashes") private val hashResponses: List<HashInfoResponse>,
    @field:JsonProperty("platform") private val platform: String,
    @field:JsonProperty("size") val size: Int,
    @field:JsonProperty("url") private val url: String,
    @field:JsonProperty("uuid") private val uuid: String
) {
    /**
     * Arguments go to Entry by position, so their order must match its constructor. createdTime is
     * wrapped in a java.util.Date, which reads it as milliseconds since the epoch, and each hash
     * is converted through toHashInfo.
     */
    fun toCookPresetCatalogEntry(): CookPresetsCatalog.Entry =
            CookPresetsCatalog.Entry(
                    bundleVersion, contentId, contentVersion, Date(createdTime),
                    hashResponses.map { it.toHashInfo() }, platform, size, url, uuid
            )
}
