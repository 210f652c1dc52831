package com.zensaro.sdk.injections

import com.zensaro.sdk.rest.TokenData

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal object TokenRefreshAuthenticator : Authenticator {
    // Retries with a freshly refreshed access token; gives up (null) when no token is available.
    override fun authenticate(route: Route?, response: Response): Request? {
        // Returning null makes OkHttp hand the failed response back to the caller instead of
        // retrying.
        return Injections.registrationManager.refreshTokens()?.accessToken?.let {
            AuthHeaderFunction(response.request(), it)
        }
    }
}
