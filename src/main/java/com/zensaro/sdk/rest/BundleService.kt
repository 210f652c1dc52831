/*
 * Retrofit interface that POSTs a PresetsCatalogRequest as the JSON body; the returned Call sends
 * nothing until it is executed or enqueued.
 */
package com.zensaro.sdk.rest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface BundleService {

    @POST("/1/presets/catalog")
    fun getPresetsCatalog(@Body request: PresetsCatalogRequest): Call<PresetsCatalogResponse>

}
