/*
 * Incoming message carrying a cook plan together with its current progress.
 */
package com.zensaro.sdk.socket

import com.zensaro.sdk.models.CookPlan
import com.zensaro.sdk.models.CookProgress

data class CookingState(
    val cookPlan: CookPlan, val cookProgress: CookProgress
) : IncomingMessage()
