/*
 * Derives an authenticated client from Injections.okHttpClient. newBuilder keeps the base pinning
 * and timeouts, then adds AuthInterceptor to every request and TokenRefreshAuthenticator for
 * retries.
 */
package com.zensaro.sdk.injections

import okhttp3.OkHttpClient

internal object JuneAuthOkHttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = Injections.okHttpClient
            .newBuilder()
            .addInterceptor(AuthInterceptor)
            .authenticator(TokenRefreshAuthenticator)
            .build()
}
