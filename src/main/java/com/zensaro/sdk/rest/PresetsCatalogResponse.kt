/*
 * Jackson-bound response whose entry lists are private and reach callers only through a
 * CookPresetsCatalog.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty
import com.zensaro.sdk.models.CookPresetsCatalog

data class PresetsCatalogResponse(
    @JsonProperty("version") val version: Int,
    @JsonProperty("hierarchies") private val hierarchies: List<PresetCatalogEntryResponse>,
    @JsonProperty("presets") private val presets: List<PresetCatalogEntryResponse>
) {

    /**
     * Converts each entry in list order with toCookPresetCatalogEntry, hierarchies first and then
     * presets; version is not carried into the catalog.
     */
    fun toPresetsCatalog(): CookPresetsCatalog {
        return CookPresetsCatalog(
            hierarchies.map { it.toCookPresetCatalogEntry() },
            presets.map { it.toCookPresetCatalogEntry() })
    }
}
