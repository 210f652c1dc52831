package com.zensaro.sdk

import com.zensaro.sdk.socket.Messaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun initConnectsOnForegroundSyncsPairingsAndDisconnectsOnBackground() {
        val callback = object : PairingCallback {
            override fun codeGenerated(pin: String, ttl: Long) {}
            override fun handshakeStarted() {}
            override fun pairingSucceeded(devicePairing: DevicePairing) {}
            override fun pairingFailed(error: PairingCallback.Error) {}
        }
        // Before Host.start() the SDK is not started, so startPairing throws.
        assertThrows(IllegalStateException::class.java) { ZensaroSdk.startPairing(callback) }

        Host.start()
        // Pairings stay null until a foreground connection syncs them. After that they are an
        // empty set, not null.
        assertNull(ZensaroSdk.pairedDevices())
        val activity = Host.foreground()
        Host.await { ZensaroSdk.pairedDevices() == emptySet<DevicePairing>() }

        activity.stop()
        // Stopping the activity sends the app to the background, which takes messaging to IDLE.
        Host.await { Host.status == Messaging.Status.IDLE }
        assertEquals(Messaging.Status.IDLE, Host.status)
    }
}
