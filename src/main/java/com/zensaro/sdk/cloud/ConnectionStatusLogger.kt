/*
 * Logs each messaging status at debug level under the OvenController tag; null statuses print as
 * "null".
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.socket.Messaging
import com.zensaro.sdk.util.Logr

import io.reactivex.functions.Consumer

internal object ConnectionStatusLogger : Consumer<Messaging.Status?> {
    override fun accept(status: Messaging.Status?) {
        Logr.d("OvenController", "Messaging connection status: $status")
    }
}
