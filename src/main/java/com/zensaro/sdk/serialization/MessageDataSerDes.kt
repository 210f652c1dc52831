/*
 * Turns MessageData into signed JSON and back. serialize writes the message once, passes that JSON
 * to createSignature, then writes a copy that holds the result as its signature. deserialize only
 * parses the text.
 */
package com.zensaro.sdk.serialization

import com.fasterxml.jackson.databind.ObjectMapper
import com.zensaro.sdk.socket.MessageData

internal class MessageDataSerDes(
    private val mapper: ObjectMapper,
    private val createSignature: (String) -> String
) :
    SerDes<MessageData> {

    override fun serialize(value: MessageData): String {
        val dataString = mapper.writeValueAsString(value)
        val messageSignature = value.copy(signature = createSignature(dataString))
        return mapper.writeValueAsString(messageSignature)
    }

    override fun deserialize(value: String): MessageData = mapper.readValue(value, MessageData::class.java)

}
