package com.zensaro.sdk

import com.zensaro.sdk.cloud.ApplianceController.ConnectionState
import com.zensaro.sdk.socket.Messaging
import com.zensaro.standin.StandInOven
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageSecurityTest {
    @Test
    fun ovenAcceptsTheCompanionsSignatureAndABrokenOvenSignatureIsSuspicious() {
        val oven = StandInOven(Host.cloud)
        val controller = startController(oven, ControllerRecorder())
        Host.await { controller.applianceStatus.connectionState == ConnectionState.CONNECTED }
        assertTrue(oven.verifiedMessages.get() > 0)

        oven.sendBrokenSignature(companionId)
        Host.await { Host.status == Messaging.Status.SUSPICIOUS }
        assertEquals(Messaging.Status.SUSPICIOUS, Host.status)
    }
}
