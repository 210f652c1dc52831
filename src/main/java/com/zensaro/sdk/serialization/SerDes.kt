package com.zensaro.sdk.serialization

/**
 * A marker interface for classes that can both serialize (T->String) and deserialize (String->T)
 */
interface SerDes<T> : Serializer<T>, Deserializer<T>
