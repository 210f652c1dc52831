/*
 * Jackson-bound holder that accepts the key under either of two JSON names.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty

data class KeyInfo(
    @JsonProperty("A")
    private val aKey: String? = null,
    @JsonProperty("oven_info")
    private val ovenInfoKey: String? = null,
) {
    /**
     * Uses A first, falls back to oven_info, and is null when both are absent.
     */
    val key: String?
        get() = aKey ?: ovenInfoKey
}
