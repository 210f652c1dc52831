/*
 * Outgoing message whose only payload is the integer cook plan id.
 */
package com.zensaro.sdk.socket

class CancelCooking(val cookPlanId: Int) : OutgoingMessage()
