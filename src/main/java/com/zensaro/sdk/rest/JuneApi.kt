/*
 * Builds Retrofit service proxies for the REST endpoints and wraps them in methods that fill in
 * client credentials and request bodies. Each method only returns an unexecuted Call, and callers
 * run it with the two extension functions, which turn an unsuccessful response or a failure into a
 * null body. Auth calls go through the plain HTTP client. Pairing and bundle calls go through a
 * second client from Injections, built on the same base URL and Jackson mapper.
 */
package com.zensaro.sdk.rest

import com.zensaro.sdk.Config
import com.zensaro.sdk.injections.Injections
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

// Returns the body of a successful response, or null on an unsuccessful response or I/O error.
fun <R> Call<R>.executeForSuccessBody(): R? {
    try {
        val response = execute()
        val successfulResponse = response.takeIf { it.isSuccessful }
        return successfulResponse?.body()
    } catch (e: IOException) { return null }
}

/**
 * Asynchronous counterpart of executeForSuccessBody: the callback receives the body of a
 * successful response, or null when the status is not successful.
 */
fun <R> Call<R>.enqueueForSuccessBody(callback: (R?) -> Unit) {
    enqueue(object: Callback<R> {
        override fun onResponse(call: Call<R>, response: Response<R>) {
            val successfulResponse = response.takeIf { it.isSuccessful }
            callback(successfulResponse?.body())
        }

        override fun onFailure(call: Call<R>, t: Throwable) {
            // A failed call is reported to the callback as a null body.
            callback(null)
        }
    })
}

private const val GRANT_TYPE_REFRESH_TOKEN = "refresh_token"

/**
 * Access to the REST services.
 *
 *     [config] -> configuration of network clients.
 */
internal class JuneApi(val config: Config) {

    val authApi: JuneAuthService
    val pairingApi: PairingService
    val bundleApi: BundleService

    init {
        val retrofit = Retrofit.Builder()
            .baseUrl(config.restUrl)
            .client(Injections.okHttpClient)
            .addConverterFactory(JacksonConverterFactory.create(Injections.objectMapper))
        .build()
        // newBuilder keeps the base URL and Jackson converter and replaces only the HTTP client,
        // which the pairing and bundle services then use.
        val authRetrofit = retrofit.newBuilder().client(Injections.juneAuthOkHttpClient).build()

        // One retrofit client object for each type of token in use.
        this.authApi = retrofit.create(JuneAuthService::class.java)
        this.pairingApi = authRetrofit.create(PairingService::class.java)
        this.bundleApi = authRetrofit.create(BundleService::class.java)
    }

    fun registerCompanion(deviceId: String, password: String): Call<RegistrationResponse> {
        // Arguments are positional, so their order must follow the RegistrationRequest
        // constructor.
        val request = RegistrationRequest(
            password, deviceId, config.clientId, config.clientSecret
        )
        return authApi.registerCompanion(request)
    }

    fun refreshTokens(refreshToken: String): Call<TokenData> {
        // Sends the fixed grant type with the refresh token, and the client secret comes before
        // the client id to match the query parameter order of JuneAuthService.
        return authApi.refreshTokens(
            refreshToken, GRANT_TYPE_REFRESH_TOKEN, config.clientSecret, config.clientId
        )
    }

    fun requestPin(): Call<RequestPinResponse> = pairingApi.requestPin()

    fun getPairings(companionDeviceId: String): Call<AssociatedDevicesResponse> =
        pairingApi.checkIfPaired(companionDeviceId)

    fun sendCompanionPairingInfo(
        basePin: String,
        bKey: String,
        salt: String,
        companionInfoEncrypted: String
    ): Call<Unit> {
        // The key, salt and encrypted companion info are wrapped in a KeyInfo that is nested
        // inside the request body.
        val compInfoRequest = CompanionPairingInfoRequest(
            CompanionPairingInfoRequest.KeyInfo(bKey, salt, companionInfoEncrypted)
        )
        return pairingApi.sendCompanionPairingInfo(basePin, compInfoRequest)
    }

    fun invalidatePairingSession(pin: String) = pairingApi.invalidatePairingSession(pin)

    fun deletePairing(
        companionId: String,
        request: CompanionUnpairRequest
    ) = pairingApi.unpairFromOven(companionId, request)

    fun getPresetsCatalog(request: PresetsCatalogRequest): Call<PresetsCatalogResponse> =
            bundleApi.getPresetsCatalog(request)
}
