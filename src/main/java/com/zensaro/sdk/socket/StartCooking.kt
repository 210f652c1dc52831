/*
 * Outgoing message that starts a cook program, with selectedDimensions null unless given.
 */
package com.zensaro.sdk.socket

import com.zensaro.sdk.models.CookProgram

class StartCooking(
        val cookProgram: CookProgram,
        val selectedDimensions: Map<String, Any>? = null
) : OutgoingMessage()
