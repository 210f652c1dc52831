package com.zensaro.sdk.cloud

data class DeleteException(val reason: PairingController.DeletePairingErrorReason) : Exception()
