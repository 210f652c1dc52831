package com.zensaro.example

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.zensaro.sdk.Config
import com.zensaro.sdk.DeletePairingCallback
import com.zensaro.sdk.DevicePairing
import com.zensaro.sdk.PairingCallback
import com.zensaro.sdk.ZensaroSdk
import com.zensaro.sdk.cloud.ApplianceController
import com.zensaro.sdk.cloud.ApplianceController.ConnectionState
import com.zensaro.standin.AndroidKeyStoreProvider
import com.zensaro.standin.StandInCloud
import com.zensaro.standin.StandInOven
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An app's use of the SDK, run under Robolectric against the stand-in cloud and oven:
 * `mvn -B -q test -Pexample`. Each line it prints comes from the SDK's callbacks.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    /** The host's part: runs the main looper, its clock going along, until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // A wall-clock limit of 60 s, so a step whose callback never comes fails with a message
        // instead of hanging the build.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "The example timed out" }
            // Advances the main looper's fake clock by 20 ms and runs whatever fell due, so the
            // SDK's main-thread posts and delays go off; the real sleep gives work on other
            // threads time to progress in between.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        // The host's part: the stand-in cloud and oven on 127.0.0.1, and the stand-in AndroidKeyStore.
        val cloud = StandInCloud()
        val oven = StandInOven(cloud)
        AndroidKeyStoreProvider.install()

        val app = RuntimeEnvironment.getApplication()
        ZensaroSdk.init(app, Config(cloud.restUrl, "example-client", "example-secret", "127.0.0.1", emptyArray(), cloud.messagingUrl))
        // Setting up an activity starts it, which the process lifecycle passes on to the observer
        // that init added.
        Robolectric.buildActivity(Activity::class.java).setup()
        // As the phone would, once the SDK listens for it: the network is connected.
        waitFor { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) } }
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))

        var shownPin: String? = null
        var pairing: DevicePairing? = null
        ZensaroSdk.startPairing(object : PairingCallback {
            override fun codeGenerated(pin: String, ttl: Long) {
                println("Pin: $pin (valid for ${ttl / 1000} s)")
                shownPin = pin
            }
            override fun handshakeStarted() = println("Handshake started")
            override fun pairingSucceeded(devicePairing: DevicePairing) {
                println("Paired: $devicePairing")
                pairing = devicePairing
            }
            override fun pairingFailed(error: PairingCallback.Error) = println("Pairing failed: ${error.reason}")
        })
        // The user types the pin at the oven once the phone is online.
        waitFor { shownPin != null && cloud.devices.keys.any(cloud::isCompanionConnected) }
        oven.typePin(shownPin!!)
        waitFor { pairing != null }

        // Both !! throw if their value is missing: pairing is set by the wait above, and
        // controller(...) must return a controller for the pairing just made.
        val controller = ZensaroSdk.controller(pairing!!)!!
        var lastState: ApplianceController.CookState? = null
        var programsChanged = false
        val callback = object : ApplianceController.Callback {
            override fun connectionStatusChanged() = println("Connection: ${controller.applianceStatus.connectionState}")
            override fun cookProgramsChanged() {
                println("Cook programs: ${controller.getCookPrograms().map { it.id }}")
                programsChanged = true
            }
            override fun cookingStatusChanged(request: ApplianceController.Request?, cookState: ApplianceController.CookState) {
                println("Cooking session ${cookState.sessionId}: ${cookState.state.javaClass.simpleName}" +
                    (cookState.name?.let { " $it, time left ${cookState.timeRemainingMs}" } ?: ""))
                lastState = cookState
            }
            override fun requestFailed(request: ApplianceController.Request, errorMsg: String) = println("Request failed: $errorMsg")
        }
        controller.setCallback(callback)
        controller.startup()
        // Cooking starts only once programs are known and the appliance is connected, because the
        // next line takes the first program and the first target, and first() throws on an empty
        // list.
        waitFor { programsChanged && controller.applianceStatus.connectionState == ConnectionState.CONNECTED }

        controller.startCooking(controller.getCookPrograms().first(), null, controller.mTargets.first())
        waitFor { lastState != null }
        // Cancels the session whose id the first status update reported; the wait after it lasts
        // until a later update shows that session Canceled.
        controller.cancelCooking(lastState!!.sessionId)
        waitFor { lastState!!.state == ApplianceController.CookProgramState.Canceled }

        var deleted = false
        // Both callbacks set deleted, so a failed delete still ends the wait below and the test
        // finishes, having only printed the reason.
        ZensaroSdk.deletePairing(pairing!!, object : DeletePairingCallback {
            override fun deleteSucceeded(devicePairing: DevicePairing) {
                println("Deleted: $devicePairing")
                deleted = true
            }
            override fun deleteFailed(devicePairing: DevicePairing, error: DeletePairingCallback.Error) {
                println("Delete failed: ${error.reason}")
                deleted = true
            }
        })
        waitFor { deleted }
    }
}
