/*
 * Declares the Retrofit endpoints for registering a companion device with a JSON body and for
 * renewing OAuth tokens, which sends every credential as a query parameter on a GET.
 */
package com.zensaro.sdk.rest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface JuneAuthService {

    @POST("/2/devices/register")
    fun registerCompanion(@Body request: RegistrationRequest): Call<RegistrationResponse>

    @GET("/2/auth/oauth/token")
    fun refreshTokens(
        @Query("refresh_token") refreshToken: String,
        @Query("grant_type") grantType: String,
        @Query("client_secret") clientSecret: String,
        @Query("client_id") clientId: String
    ): Call<TokenData>
}
