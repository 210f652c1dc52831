package com.zensaro.sdk

import com.zensaro.sdk.injections.Injections
import com.zensaro.standin.StandInOven
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteUnpairTest {
    @Test
    fun ovenUnpairClearsThePairing() {
        Host.start()
        Host.foreground()
        val oven = StandInOven(Host.cloud)
        val pairing = pair(oven)
        val changes = ChangeCounter()
        ZensaroSdk.setCallback(changes)

        // The oven dissociates in the cloud and sends its unpair message. The callback is set
        // first, so this change is the one counted.
        oven.unpair(companionId)
        // Waits for the single change, then checks that the pairing, its controller and the stored
        // session info are gone.
        Host.await { changes.changes == 1 }
        assertEquals(emptySet<DevicePairing>(), ZensaroSdk.pairedDevices())
        assertNull(ZensaroSdk.controller(pairing))
        assertNull(Injections.pairingSessionInfoStorage.read())
    }
}
