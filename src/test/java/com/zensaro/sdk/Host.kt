package com.zensaro.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.socket.Messaging
import com.zensaro.standin.AndroidKeyStoreProvider
import com.zensaro.standin.StandInCloud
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

    /** Runs the main looper until [condition] holds. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }
}
