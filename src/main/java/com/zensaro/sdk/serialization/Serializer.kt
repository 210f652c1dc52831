package com.zensaro.sdk.serialization

/**
 * An interface for classes that can serialize data type.
 */
interface Serializer<T> {
    /**
     * Returns the string form of value.
     */
    fun serialize(value: T): String
}
