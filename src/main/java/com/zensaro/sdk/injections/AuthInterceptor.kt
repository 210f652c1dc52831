package com.zensaro.sdk.injections

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal object AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Adds the stored session's access token as a bearer header; without a session the request goes as is.
        fun Request.authorized(): Request =
                Injections.sessionInfoStorage.read()?.let {
                    AuthHeaderFunction(this, it.accessToken)
                } ?: this

        // Storage is read on every request, so a refreshed or cleared session applies from the
        // next call.
        return chain.proceed(chain.request().authorized())
    }
}
