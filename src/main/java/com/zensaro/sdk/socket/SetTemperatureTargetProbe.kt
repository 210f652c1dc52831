/*
 * Outgoing message that sets the probe targets for the given cook plan.
 */
package com.zensaro.sdk.socket

import com.zensaro.sdk.models.CookPlan

class SetTemperatureTargetProbe(
		val cookPlanId: Int,
		val probes: List<CookPlan.Probe>
) : OutgoingMessage()
