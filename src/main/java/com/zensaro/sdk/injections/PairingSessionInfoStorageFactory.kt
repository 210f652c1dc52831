/*
 * Creates secure storage for pairing session info, using the keystore cipher and the context from
 * Injections.
 */
package com.zensaro.sdk.injections

import com.zensaro.sdk.serialization.PairingSessionInfoSerDes
import com.zensaro.sdk.storage.PairingSessionInfoSecureStorage

internal object PairingSessionInfoStorageFactory : () -> PairingSessionInfoSecureStorage {
    override fun invoke(): PairingSessionInfoSecureStorage {
        // A single SerDes object serves as both the encoder and the decoder, so stored data is
        // read back in the same format it was written.
        val serDes = PairingSessionInfoSerDes(
                mapper = Injections.objectMapper
        )
        return PairingSessionInfoSecureStorage(
                context = Injections.context,
                cipher = Injections.keyStoreCipher,
                pairingSessionEnCoder = serDes,
                pairingSessionDecoder = serDes
        )
    }
}
