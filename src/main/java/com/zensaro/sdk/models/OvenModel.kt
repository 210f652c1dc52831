/*
 * Enumerates oven models; Jackson serializes each as its jsonValue string instead of the constant
 * name.
 */
package com.zensaro.sdk.models

import com.fasterxml.jackson.annotation.JsonValue

enum class OvenModel(@field:JsonValue val jsonValue: String) {
    DRAGON("dragon"),

    MEERKAT("meerkat")
}
