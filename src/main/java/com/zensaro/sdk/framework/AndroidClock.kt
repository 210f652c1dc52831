/*
 * Backs Clock with uptime milliseconds for ordering and wall-clock milliseconds for time.
 */
package com.zensaro.sdk.framework

import android.os.SystemClock

internal object AndroidClock : Clock {
    override val nextMessageOrder: Long
        get() = SystemClock.uptimeMillis()
    override val currentTime: Long
        get() = System.currentTimeMillis()
}
