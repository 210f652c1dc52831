/*
 * Converts CryptoKeys to and from JSON text through the supplied Jackson ObjectMapper, whose
 * configuration decides field names and format.
 */
package com.zensaro.sdk.serialization

import com.fasterxml.jackson.databind.ObjectMapper
import com.zensaro.sdk.security.CryptoKeys

internal class CryptoKeysSerDes(private val mapper: ObjectMapper) : SerDes<CryptoKeys> {

    override fun serialize(value: CryptoKeys): String = mapper.writeValueAsString(value)

    override fun deserialize(value: String): CryptoKeys = mapper.readValue(value, CryptoKeys::class.java)

}
