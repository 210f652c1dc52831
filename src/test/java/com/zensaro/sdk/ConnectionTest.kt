package com.zensaro.sdk

import com.zensaro.sdk.cloud.ApplianceController.ConnectionState
import com.zensaro.standin.StandInOven
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    @Test
    fun pingsMakeTheOvenConnectedUntilItGoesOffline() {
        val oven = StandInOven(Host.cloud)
        val recorder = ControllerRecorder()
        val controller = startController(oven, recorder)

        Host.await { controller.applianceStatus.connectionState == ConnectionState.CONNECTED }
        assertEquals(1, recorder.connectionChanges)

        oven.offline = true
        Host.await { controller.applianceStatus.connectionState == ConnectionState.DISCONNECTED }
        assertEquals(2, recorder.connectionChanges)
    }
}
