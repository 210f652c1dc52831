/*
 * Carries a bundle's metadata under snake_case JSON keys; author and category are nullable, and
 * every other property is declared non-null.
 */
package com.zensaro.sdk.bundle

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The annotations sit on the backing fields, so Jackson maps the JSON names to those fields.
 */
data class BundleInfo(

    @field:JsonProperty("author")
    val author: String?,

    @field:JsonProperty("bundle_version")
    val bundleVersion: Int,

    @field:JsonProperty("category")
    val category: String?,

    @field:JsonProperty("content_id")
    val contentId: String,

    @field:JsonProperty("content_type")
    val contentType: String,

    @field:JsonProperty("content_version")
    val contentVersion: Int,

    @field:JsonProperty("created_time")
    val createdTime: Long,

    @field:JsonProperty("uuid")
    val uuid: String
)
