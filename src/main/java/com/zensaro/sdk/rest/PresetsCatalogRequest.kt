/*
 * Request body that Jackson serializes under the annotated snake_case keys rather than the Kotlin
 * property names.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty

data class PresetsCatalogRequest(
    @JsonProperty("device_type") val deviceType: String,
    @JsonProperty("build_number") val buildNumber: String,
    @JsonProperty("preset_manifest_version_supported") val catalogVersionSupported: Int,
    @JsonProperty("min_bundle_version_supported") val minBundleVersionSupported: Int,
    @JsonProperty("max_bundle_version_supported") val maxBundleVersionSupported: Int,
    @JsonProperty("platform") val applianceModel: String,
    @JsonProperty("serial_number") val applianceSerialNumber: String
)
