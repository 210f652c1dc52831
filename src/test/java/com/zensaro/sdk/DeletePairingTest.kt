package com.zensaro.sdk

import com.zensaro.sdk.injections.Injections
import com.zensaro.standin.StandInOven
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeletePairingTest {
    private fun delete(pairing: DevicePairing) = DeleteRecorder().also {
        ZensaroSdk.deletePairing(pairing, it)
        Host.await { it.deleted != null || it.error != null }
    }

    @Test
    fun deleteReportsUnregisteredRefusedAndUnreachableThenClearsThePairing() {
        val cloud = Host.cloud
        Host.start()
        val unregistered = delete(DevicePairing("oven", "meerkat", "SN-1"))
        assertEquals(DeletePairingCallback.Error.Reason.COMPANION_NOT_REGISTERED, unregistered.error?.reason)

        Host.foreground()
        val oven = StandInOven(cloud)
        val pairing = pair(oven)
        cloud.dissociateAnswer = MockResponse().setResponseCode(500)
        assertEquals(DeletePairingCallback.Error.Reason.SERVER, delete(pairing).error?.reason)
        cloud.dissociateAnswer = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        assertEquals(DeletePairingCallback.Error.Reason.NETWORK, delete(pairing).error?.reason)
        assertNotNull(Injections.pairingSessionInfoStorage.read())

        cloud.dissociateAnswer = null
        assertEquals(pairing, delete(pairing).deleted)
        assertEquals(emptySet<String>(), cloud.associatedOvens(companionId))
        assertEquals(emptySet<String>(), oven.companions.keys)
        assertNull(Injections.pairingSessionInfoStorage.read())
        assertNull(Injections.cryptoKeysStorage.read())
        assertEquals(emptySet<DevicePairing>(), ZensaroSdk.pairedDevices())
    }
}
