/*
 * Exposes a settable, nullable callback that receives reported Error values.
 */
package com.zensaro.sdk.socket

interface ErrorSource {
    var reportError: ((Error) -> Unit)?
}
