/*
 * Describes an oven cook program as a CookProgram with optional, nullable dimensions that each
 * list selectable values.
 */
package com.zensaro.sdk.models

data class OvenCookProgram(
    override val id: String,
    val displayName: CharSequence,
    val dimensions: List<Dimension>? = null
) : CookProgram {

    data class Dimension(
        val id: String,
        val displayName: CharSequence,
        val values: List<DimensionValue>?,
        val type: Type
    ) {

        enum class Type {
            RANGE,
            ENUM
        }
    }

    /**
     * id is typed Any, so a value may be a number, a string or any other object beside its label.
     */
    data class DimensionValue(
        val id: Any,
        val displayName: CharSequence
    )

}
