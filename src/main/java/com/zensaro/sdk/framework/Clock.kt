/*
 * Abstracts time sources into an ordering value for messages and the current time.
 */
package com.zensaro.sdk.framework

interface Clock {
    val nextMessageOrder: Long
    val currentTime: Long
}
