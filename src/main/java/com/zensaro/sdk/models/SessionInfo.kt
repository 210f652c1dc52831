/*
 * Carries the access token and refresh token of a session.
 */
package com.zensaro.sdk.models

class SessionInfo(
    val accessToken: String,
    val refreshToken: String
)
