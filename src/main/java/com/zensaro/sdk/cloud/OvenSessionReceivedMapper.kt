/*
 * Turns each Unit emission into the OvenSessionReceived flow value; the emitted value itself
 * carries no data.
 */
package com.zensaro.sdk.cloud

import io.reactivex.functions.Function

import kotlin.Unit

internal object OvenSessionReceivedMapper : Function<Unit, PairingController.Flow.OvenSessionReceived> {

    override fun apply(unit: Unit): PairingController.Flow.OvenSessionReceived {
        return PairingController.Flow.OvenSessionReceived
    }

}
