/*
 * Declares a minimal contract: every cook program exposes a string id.
 */
package com.zensaro.sdk.models

interface CookProgram {
    val id: String
}
