package com.zensaro.sdk.bundle

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Bundle manifest. This file can be found inside a bundle directory and answers the question "what
 * files are included in this bundle and what are their checksums?"
 */
data class BundleManifest(
    @field:JsonProperty("created_time") val createdTime: Long,
    @field:JsonProperty("items") val items: List<Item>
) {
    /**
     * hashes is a list, so one item may carry digests under several algorithms.
     */
    data class Item(
        @field:JsonProperty("name") val name: String,
        @field:JsonProperty("size") val size: Int,
        @field:JsonProperty("hashes") val hashes: List<Hash>
    )

    /**
     * Algorithm and digest stay plain strings; nothing here checks their format.
     */
    data class Hash(
        @field:JsonProperty("algo") val algorithm: String,
        @field:JsonProperty("digest") val digest: String
    )
}
