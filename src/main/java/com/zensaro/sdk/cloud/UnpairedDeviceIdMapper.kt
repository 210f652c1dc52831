package com.zensaro.sdk.cloud

import com.zensaro.sdk.socket.Unpaired

import io.reactivex.functions.Function

/**
 * Maps a cloud [Unpaired] socket message to the affected [Unpaired.juneDeviceId] for
 * [PairingController.watchIncomingPairingDeletes].
 */
internal object UnpairedDeviceIdMapper : Function<Unpaired, String> {
	override fun apply(message: Unpaired): String = message.juneDeviceId
}
