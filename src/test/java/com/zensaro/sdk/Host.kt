package com.zensaro.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.zensaro.sdk.cloud.ApplianceController
import com.zensaro.sdk.cloud.DeviceManager
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.models.OvenTarget
import com.zensaro.sdk.socket.Messaging
import com.zensaro.standin.AndroidKeyStoreProvider
import com.zensaro.standin.StandInCloud
import com.zensaro.standin.StandInOven
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The host side of the tests: the app that starts the SDK, and the phone around it. */
object Host {
    val cloud by lazy { StandInCloud() }
    lateinit var app: Application
    private val statuses = CopyOnWriteArrayList<Messaging.Status>()
    val status get() = statuses.lastOrNull()

    fun start() {
        AndroidKeyStoreProvider.install()
        app = RuntimeEnvironment.getApplication()
        ZensaroSdk.init(app, Config(cloud.restUrl, "client-id", "client-secret", "127.0.0.1", emptyArray(), cloud.messagingUrl))
        Injections.messaging.connectionStatusObservable.subscribe { statuses += it }
    }

    /** Brings an activity to the foreground and, as the phone would, reports the network; waits for READY. */
    fun foreground(): ActivityController<Activity> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        await { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) } }
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        await { status == Messaging.Status.READY }
        return activity
    }

    /** Runs the main looper, its clock going along, until [condition] holds. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }
}

/** Records what the SDK reports of one pairing. */
class PairingRecorder : PairingCallback {
    val pins = CopyOnWriteArrayList<String>()
    @Volatile var handshakes = 0
    @Volatile var paired: DevicePairing? = null
    @Volatile var error: PairingCallback.Error? = null

    override fun codeGenerated(pin: String, ttl: Long) { pins += pin }
    override fun handshakeStarted() { handshakes++ }
    override fun pairingSucceeded(devicePairing: DevicePairing) { paired = devicePairing }
    override fun pairingFailed(error: PairingCallback.Error) { this.error = error }
}

/** Records what the SDK reports of one delete. */
class DeleteRecorder : DeletePairingCallback {
    @Volatile var deleted: DevicePairing? = null
    @Volatile var error: DeletePairingCallback.Error? = null

    override fun deleteSucceeded(devicePairing: DevicePairing) { deleted = devicePairing }
    override fun deleteFailed(devicePairing: DevicePairing, error: DeletePairingCallback.Error) { this.error = error }
}

/** Counts pairedDevicesChanged. */
class ChangeCounter : DeviceManager.Callback {
    @Volatile var changes = 0
    override fun pairedDevicesChanged() { changes++ }
}

val companionId: String get() = Injections.deviceInfoStorage.read()!!.deviceId

/** Pairs with [oven] as its user would: types at the oven the pin that the SDK shows. */
fun pair(oven: StandInOven): DevicePairing {
    val recorder = PairingRecorder()
    ZensaroSdk.startPairing(recorder)
    Host.await { recorder.pins.isNotEmpty() }
    oven.typePin(recorder.pins.last())
    Host.await { recorder.paired != null }
    return recorder.paired!!
}

/** Records what an appliance controller reports. */
class ControllerRecorder : ApplianceController.Callback {
    @Volatile var connectionChanges = 0
    @Volatile var programChanges = 0
    val states = CopyOnWriteArrayList<ApplianceController.CookState>()
    val failures = CopyOnWriteArrayList<Pair<ApplianceController.Request, String>>()

    override fun connectionStatusChanged() { connectionChanges++ }
    override fun cookingStatusChanged(request: ApplianceController.Request?, cookState: ApplianceController.CookState) { states += cookState }
    override fun cookProgramsChanged() { programChanges++ }
    override fun requestFailed(request: ApplianceController.Request, errorMsg: String) { failures += request to errorMsg }
}

/** Starts the SDK in the foreground, pairs with [oven] and starts its controller. */
fun startController(oven: StandInOven, recorder: ControllerRecorder): ApplianceController<OvenTarget> {
    Host.start()
    Host.foreground()
    val controller = ZensaroSdk.controller(pair(oven))!!
    controller.setCallback(recorder)
    controller.startup()
    return controller
}
