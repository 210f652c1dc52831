/*
 * Identifies an oven as a Target by its id alone.
 */
package com.zensaro.sdk.models

data class OvenTarget(
    val id: String
) : Target
