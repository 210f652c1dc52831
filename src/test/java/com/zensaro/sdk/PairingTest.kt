package com.zensaro.sdk

import android.content.Context
import com.zensaro.sdk.injections.Injections
import com.zensaro.standin.StandInOven
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    @Test
    fun pairsThroughTheOvenAfterServerErrorsATimeoutAndAnInvalidatedSession() {
        val cloud = Host.cloud
        Host.start()
        Host.foreground()
        val oven = StandInOven(cloud)
        val changes = ChangeCounter()
        ZensaroSdk.setCallback(changes)

        cloud.failNextPin = true
        val noPin = PairingRecorder().also(ZensaroSdk::startPairing)
        Host.await { noPin.error != null }
        assertEquals(PairingCallback.Error.Reason.SERVER, noPin.error!!.reason)

        cloud.nextPinTtlSeconds = -60
        val expired = PairingRecorder().also(ZensaroSdk::startPairing)
        Host.await { expired.error != null }
        assertEquals(PairingCallback.Error.Reason.TIME_TRAVEL, expired.error!!.reason)

        cloud.pairingSessionAnswer = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        val offline = PairingRecorder().also(ZensaroSdk::startPairing)
        Host.await { offline.pins.isNotEmpty() }
        oven.typePin(offline.pins[0])
        Host.await { offline.error != null }
        assertEquals(PairingCallback.Error.Reason.UNKNOWN, offline.error!!.reason)
        assertNull(Injections.cryptoKeysStorage.read())
        cloud.pairingSessionAnswer = null

        cloud.nextPinTtlSeconds = 3
        val recorder = PairingRecorder().also(ZensaroSdk::startPairing)
        Host.await { recorder.pins.size == 2 }
        val pin = recorder.pins[1]
        assertTrue(pin, pin.matches(Regex("\\d{7}")) && cloud.pinSessions.containsKey(pin.take(4)))
        cloud.sendToCompanion(companionId, """{"message_code":10027,"v":2,"order":1,"time":1,"data":{}}""")
        Host.await { recorder.pins.size == 3 }

        oven.typePin(recorder.pins[2])
        Host.await { recorder.paired != null }
        val pairing = DevicePairing(oven.id, "meerkat", oven.serialNumber)
        assertEquals(pairing, recorder.paired)
        assertEquals(1, recorder.handshakes)
        assertEquals(setOf(pairing), ZensaroSdk.pairedDevices())
        assertEquals(1, changes.changes)
        assertTrue(oven.companions.containsKey(companionId))
        assertEquals(setOf(oven.id), cloud.associatedOvens(companionId))
        assertFalse(cloud.pinSessions.containsKey(recorder.pins[2].take(4)))

        assertEquals(oven.id, Injections.pairingSessionInfoStorage.read()!!.ovenId)
        val stored = Host.app.getSharedPreferences("zensaro_sdk_secure", Context.MODE_PRIVATE).all.values.joinToString()
        assertFalse(stored.contains(oven.id))
    }
}
