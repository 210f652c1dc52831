package com.zensaro.sdk

import android.app.Activity
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.socket.Messaging
import com.zensaro.standin.StandInOven
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    /**
     * Kept across resyncs so that the running activity can be stopped before a new one is brought
     * to the foreground.
     */
    private var activity: ActivityController<Activity>? = null

    /** Background, then foreground: the SDK syncs its pairings. */
    private fun resync() {
        activity?.stop()
        Host.await { Host.status == Messaging.Status.IDLE }
        activity = Host.foreground()
    }

    @Test
    fun syncKeepsListedPairingDeletesServerOnlyOneAndClearsUnlistedOne() {
        val cloud = Host.cloud
        Host.start()
        activity = Host.foreground()
        val oven = StandInOven(cloud)
        val pairing = pair(oven)
        // This oven is associated only on the server and was never paired on the companion. The
        // sync is expected to dissociate it.
        val serverOnly = StandInOven(cloud)
        cloud.associate(companionId, serverOnly.id)
        val changes = ChangeCounter()
        ZensaroSdk.setCallback(changes)

        resync()
        Host.await { cloud.associatedOvens(companionId) == setOf(oven.id) }
        assertEquals(setOf(pairing), ZensaroSdk.pairedDevices())
        assertEquals(oven.id, Injections.pairingSessionInfoStorage.read()?.ovenId)
        // A pairing that the sync keeps raises no change callback.
        assertEquals(0, changes.changes)

        // Removing the association on the server makes the next sync drop the local pairing, its
        // session info and its keys, with one change counted.
        cloud.associations[companionId]!!.remove(oven.id)
        resync()
        Host.await { ZensaroSdk.pairedDevices() == emptySet<DevicePairing>() }
        assertEquals(1, changes.changes)
        assertNull(Injections.pairingSessionInfoStorage.read())
        assertNull(Injections.cryptoKeysStorage.read())
    }
}
