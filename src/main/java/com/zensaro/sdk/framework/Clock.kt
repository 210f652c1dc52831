package com.zensaro.sdk.framework

internal interface Clock {
    val nextMessageOrder: Long
    val currentTime: Long
}
