/*
 * Immutable value pairing a hash algorithm name with its digest string.
 */
package com.zensaro.sdk.models

data class HashInfo(val algorithm: String, val digest: String)
