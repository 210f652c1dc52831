/*
 * Outgoing message that sets a timer duration for the given cook plan.
 */
package com.zensaro.sdk.socket

class SetTimer(
		val cookPlanId: Int,
		val duration: Int
) : OutgoingMessage()
