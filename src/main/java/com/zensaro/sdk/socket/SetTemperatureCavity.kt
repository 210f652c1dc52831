/*
 * Outgoing message that sets a new cavity temperature for the given cook plan.
 */
package com.zensaro.sdk.socket

class SetTemperatureCavity(
    val cookPlanId: Int,
    val temperatureCavity: Int
) : OutgoingMessage()
