package com.zensaro.sdk.socket

data class WebSocketConfig(val url: String, val timeout: Long)
