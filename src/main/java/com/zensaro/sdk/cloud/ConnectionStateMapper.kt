/*
 * Turns ping reachability into connection state for RxJava mapping: REACHABLE yields CONNECTED,
 * and every other value yields DISCONNECTED.
 */
package com.zensaro.sdk.cloud

import io.reactivex.functions.Function

internal object ConnectionStateMapper : Function<Pinger.Reachability, ApplianceController.ConnectionState> {
    override fun apply(reachability: Pinger.Reachability) =
            if (reachability == Pinger.Reachability.REACHABLE) ApplianceController.ConnectionState.CONNECTED
            else ApplianceController.ConnectionState.DISCONNECTED
}
