/*
 * Declares the Retrofit pairing endpoints for requesting a PIN, listing the devices associated
 * with a companion, posting or deleting the companion's pairing info under a PIN, and dissociating
 * a companion.
 */
package com.zensaro.sdk.rest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

internal interface PairingService {

    @POST("/2/devices/pairing")
    fun requestPin(): Call<RequestPinResponse>

    @GET("/2/devices/{companionId}/associated")
    fun checkIfPaired(
        @Path("companionId") companionId: String
    ): Call<AssociatedDevicesResponse>

    @POST("/2/devices/pairing/{pin}/companion")
    fun sendCompanionPairingInfo(
        @Path("pin") pin: String,
        @Body companionInfoRequest: CompanionPairingInfoRequest
    ): Call<Unit>

    /**
     * Uses the same path as sendCompanionPairingInfo and differs only in the HTTP method, so the
     * PIN identifies the pairing session in both calls.
     */
    @DELETE("/2/devices/pairing/{pin}/companion")
    fun invalidatePairingSession(
        @Path("pin") pin: String
    ): Call<Unit>

    @POST("/2/devices/{companionId}/dissociate")
    fun unpairFromOven(
        @Path("companionId") companionId: String,
        @Body unpairRequest: CompanionUnpairRequest
    ): Call<Unit>
}
