/*
 * Function object that stores each pairing session info it receives through the injected storage
 * and returns nothing.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.models.PairingSessionInfo
import com.zensaro.sdk.storage.PairingSessionInfoStorage

internal class OvenSessionStorer(
    private val storage: PairingSessionInfoStorage
) : (PairingSessionInfo) -> Unit {

    override fun invoke(info: PairingSessionInfo) {
        storage.store(info)
    }

}
