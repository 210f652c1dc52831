package com.zensaro.sdk.cloud

import io.reactivex.functions.Consumer

/**
 * Passes each deleted June device id to [pairingDeleted].
 */
internal class PairingDeletedConsumer(
	private val pairingDeleted: (String) -> Unit,
) : Consumer<String> {
	override fun accept(t: String) {
		pairingDeleted.invoke(t)
	}
}
