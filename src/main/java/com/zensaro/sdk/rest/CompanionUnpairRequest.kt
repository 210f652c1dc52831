/*
 * Builds the JSON body for unpairing a companion from an oven. The create factory takes the
 * message code, version, order and time from Unpair.toData(clock) and fills every other field from
 * its own arguments. The UnpairMessage and its nested Data and Target classes only give that body
 * its nested JSON shape.
 */
package com.zensaro.sdk.rest

import com.fasterxml.jackson.annotation.JsonProperty
import com.zensaro.sdk.framework.Clock
import com.zensaro.sdk.socket.Unpair
import com.zensaro.sdk.socket.toData

data class CompanionUnpairRequest(
        @JsonProperty("oven_id") val ovenId: String,
        @JsonProperty("unpair_message") val unpairMessage: UnpairMessage)
{

    /**
     * The keys message_code, v, order and time carry the values that create copies from the Unpair
     * message data.
     */
    data class UnpairMessage (
            @JsonProperty("data") val data: Data,
            @JsonProperty("message_code") val messageCode: Int,
            @JsonProperty("target") val target: Target,
            @JsonProperty("v") val version: Int,
            @JsonProperty("device_id") val deviceId: String,
            @JsonProperty("order") val order: Long,
            @JsonProperty("time") val time: Long,
            @JsonProperty("device_name") val deviceName: String)
    {

        data class Data(@JsonProperty("companion_id") val companionId: String)

        data class Target(@JsonProperty("id") val id: String)

    }

    companion object {
        fun create(clock: Clock, companionId: String, companionName: String, ovenId: String) : CompanionUnpairRequest {
            val messageData = Unpair.toData(clock)
            // The companion id is used twice, as Data.companionId and as device_id, and the oven
            // id is used twice, as the top-level oven_id and as Target.id.
            return CompanionUnpairRequest(ovenId, UnpairMessage(
                    UnpairMessage.Data(companionId),
                    messageData.code,
                    UnpairMessage.Target(ovenId),
                    messageData.version,
                    companionId,
                    messageData.order,
                    messageData.time,
                    companionName))
        }
    }
}
