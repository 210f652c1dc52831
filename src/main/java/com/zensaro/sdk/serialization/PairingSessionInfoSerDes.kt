/*
 * Converts PairingSessionInfo to and from JSON text through the supplied Jackson ObjectMapper. On
 * malformed input, deserialize fails with the mapper's exception.
 */
package com.zensaro.sdk.serialization

import com.fasterxml.jackson.databind.ObjectMapper
import com.zensaro.sdk.models.PairingSessionInfo

internal class PairingSessionInfoSerDes(private val mapper: ObjectMapper) :
    SerDes<PairingSessionInfo> {

    override fun serialize(value: PairingSessionInfo): String = mapper.writeValueAsString(value)

    override fun deserialize(value: String): PairingSessionInfo =
        mapper.readValue(value, PairingSessionInfo::class.java)

}
