/*
 * Outgoing message whose only payload is a cook plan id.
 */
package com.zensaro.sdk.socket

class KeepCooking(
    val cookPlanId: Int
) : OutgoingMessage()
