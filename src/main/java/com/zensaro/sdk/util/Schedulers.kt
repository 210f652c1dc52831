/*
 * Runs a block without delay on the injected factory's I/O or UI scheduler; both return without
 * waiting for it.
 */
package com.zensaro.sdk.util

import com.zensaro.sdk.injections.Injections

fun runOnIo(block: () -> Unit) {
    Injections.schedulerFactory.ioScheduler().scheduleDirect(block)
}

fun runOnUi(block: () -> Unit) {
    Injections.schedulerFactory.uiScheduler().scheduleDirect(block)
}
