/*
 * Copies a request, setting or replacing its Authorization header with a bearer token.
 */
package com.zensaro.sdk.injections

import okhttp3.Request

internal object AuthHeaderFunction {
    operator fun invoke(request: Request, authToken: String): Request =
            request.newBuilder().header("Authorization", "Bearer $authToken").build()
}
