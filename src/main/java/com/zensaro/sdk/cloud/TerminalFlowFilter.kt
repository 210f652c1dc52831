/*
 * Passes only flow values whose isTerminal property is true.
 */
package com.zensaro.sdk.cloud

import io.reactivex.functions.Predicate

internal object TerminalFlowFilter : Predicate<PairingController.Flow> {

    override fun test(flow: PairingController.Flow): Boolean {
        return flow.isTerminal
    }

}
