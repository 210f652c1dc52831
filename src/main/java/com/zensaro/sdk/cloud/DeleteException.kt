/*
 * Exception carrying a delete-pairing error reason for the error consumer to report.
 */
package com.zensaro.sdk.cloud

internal data class DeleteException(val reason: PairingController.DeletePairingErrorReason) : Exception()
