/*
 * Handles the server's pin response. It checks the response and the remaining lifetime, extends
 * the server code into a final pin, and passes that pin to codeGenerated. It then starts a pairing
 * flow on the controller and routes the flow's events to the supplied callbacks. Every failure
 * path reports through pairingFailed and returns.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.rest.RequestPinResponse
import com.zensaro.sdk.util.Logr

import java.security.SecureRandom
import java.util.concurrent.TimeUnit

internal class PinResponseHandler(
    private val controller: PairingController,
    private val pairingFailed: (PairingController.Flow.Error) -> Unit,
    private val codeGenerated: (String, Long) -> Unit,
    private val handshakeStarted: () -> Unit,
    private val pairingSucceeded: (PairingController.Pairing) -> Unit
) : (RequestPinResponse?) -> Unit {

    override fun invoke(response: RequestPinResponse?) {
        // A null response, a response whose success is false, or a missing pinInfo all become null
        // here and are reported as a SERVER error.
        val pinInfo = response?.takeIf { it.success }?.pinInfo
        if (pinInfo == null) {
            Logr.w("PairingController", "Server did not return pin code")
            pairingFailed(PairingController.Flow.Error(PairingController.Flow.Error.Reason.SERVER))
            return
        }
        /**
         * Milliseconds from now until the pin code expires. A value that is
         * not positive means the device clock is ahead of the server's
         * expiration time.
         */
        val expirationTimestamp = TimeUnit.SECONDS.toMillis(pinInfo.expires)
        val currentTime = controller.clock.currentTime
        // Example: expires of 1000 seconds gives 1,000,000 ms; with a clock reading of 999,400,
        // expireMillis is 600.
        val expireMillis = expirationTimestamp - currentTime
        if (expireMillis <= 0) {
            Logr.w(
                "PairingController", "Pin code is already expired." +
                        " Server expiration: ${expirationTimestamp}, Wall clock: ${currentTime})"
            )
            pairingFailed(PairingController.Flow.Error(PairingController.Flow.Error.Reason.TIME_TRAVEL))
            return
        }
        /**
         * Two random digits are appended to the pin code from the server,
         * followed by a check digit.
         */
        val basePin = pinInfo.code
        var finalPin = basePin
        // Each digit is 0 to 9 and is appended as text, so a server code of 1234 could become
        // 123407 before the check digit is added.
        finalPin += SecureRandom().nextInt(10)
        finalPin += SecureRandom().nextInt(10)
        finalPin = controller.srpVerifier.appendCheckDigit(finalPin)
        codeGenerated(finalPin, expireMillis)
        /**
         * Any running pairing flow is disposed and replaced by a new one.
         */
        controller.mFlowDisposable?.dispose()
        // startFlow receives both the server code and the final pin, plus the same expiry that was
        // passed to codeGenerated.
        controller.mFlowDisposable = controller.startFlow(
            basePin,
            finalPin,
            expireMillis
        )
            .observeOn(Injections.schedulerFactory.uiScheduler())
            .subscribe(
                { flow ->
                    when (flow) {
                        is PairingController.Flow.CompanionSessionGenerated -> {
                            handshakeStarted()
                        }
                        is PairingController.Flow.Paired -> {
                            pairingSucceeded(flow.pairing)
                        }
                        is PairingController.Flow.Error -> {
                            pairingFailed(flow)
                        }
                        // Reset requests a new pin through the controller with the same four
                        // callbacks, so the new request reports to the same listeners.
                        PairingController.Flow.Reset -> {
                            controller.generatePin(
                                codeGenerated,
                                handshakeStarted,
                                pairingSucceeded,
                                pairingFailed
                            )
                        }
                        else -> {}
                    }
                },
                { t ->
                    Logr.w("PairingController", t, "Pairing flow failed")
                    // A stream error, unlike an Error event, is logged and reported as UNKNOWN
                    // with the throwable attached.
                    pairingFailed(PairingController.Flow.Error(PairingController.Flow.Error.Reason.UNKNOWN, t))
                }
            )
    }

}
