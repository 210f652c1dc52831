/*
 * Access and refresh tokens mapped from snake_case JSON fields by Jackson; both are nullable.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty

data class TokenData(
    @JsonProperty("access_token") val accessToken: String?,
    @JsonProperty("refresh_token") val refreshToken: String?
)
