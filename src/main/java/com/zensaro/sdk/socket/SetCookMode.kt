/*
 * Outgoing message that switches the presentation mode of the given cook plan.
 */
package com.zensaro.sdk.socket

import com.zensaro.sdk.models.CookStep

class SetCookMode(
        val cookPlanId: Int,
        val cookMode: CookStep.PresentationMode
) : OutgoingMessage()
