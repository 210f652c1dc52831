/*
 * Forwards each call straight to android.util.Log with the same tag; the overloads that take a
 * Throwable pass it as Log's last argument, after the message.
 */
package com.zensaro.sdk.util

import android.util.Log

/**
 * The SDK's logging, on [android.util.Log].
 */
object Logr {
    fun v(tag: String, msg: String) { Log.v(tag, msg) }
    fun d(tag: String, msg: String) { Log.d(tag, msg) }
    fun i(tag: String, msg: String) { Log.i(tag, msg) }
    fun w(tag: String, msg: String) { Log.w(tag, msg) }
    fun w(tag: String, err: Throwable?, msg: String) { Log.w(tag, msg, err) }
    fun e(tag: String, msg: String) { Log.e(tag, msg) }
    fun e(tag: String, err: Throwable?, msg: String) { Log.e(tag, msg, err) }
}
