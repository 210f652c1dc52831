package com.zensaro.sdk.socket

import com.zensaro.sdk.models.Cook

//Sends only the main primitive to start preheat (no style or parameters)
class Preheat(
        val primitive: Cook.Primitive,
        val temperatureCavity: Int
) : OutgoingMessage()
