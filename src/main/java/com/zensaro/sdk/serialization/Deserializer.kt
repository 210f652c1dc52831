package com.zensaro.sdk.serialization

/**
 * Turns a string back into a single value of type T.
 */
interface Deserializer<T> {

    /**
     * Deserializes an object from a string
     * @param value String to be deserialized
     * @return An object of type T
     */
    fun deserialize(value: String): T

}
