/*
 * Failure kinds that are delivered through the ErrorSource reportError callback.
 */
package com.zensaro.sdk.socket

enum class Error {
    TIMEOUT,
    FAILED,
    INTERRUPTED,
    CLOSING,
    CLOSED,
    DISTRUSTED
}
