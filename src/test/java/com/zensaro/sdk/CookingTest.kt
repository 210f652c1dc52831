package com.zensaro.sdk

import com.zensaro.sdk.cloud.ApplianceController.CookProgramState
import com.zensaro.sdk.models.OvenCookProgram
import com.zensaro.standin.StandInOven
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CookingTest {
    @Test
    fun startFollowAndCancelACookAndReportRefusedRequests() {
        val oven = StandInOven(Host.cloud)
        val recorder = ControllerRecorder()
        val controller = startController(oven, recorder)
        val toast = OvenCookProgram("toast", "Toast")

        controller.startCooking(toast, mapOf("quantity" to 2), controller.mTargets.first())
        Host.await { recorder.states.size == 2 }
        val (cooking, holding) = recorder.states
        assertEquals(listOf("toast", 540, 60), listOf(cooking.name, cooking.timeRemainingMs, cooking.timeElapsedMs))
        assertSame(CookProgramState.InProgress, cooking.state)
        assertSame(CookProgramState.OvenCookProgramState.CompleteAndHold, holding.state)

        controller.cancelCooking(cooking.sessionId)
        Host.await { recorder.states.size == 3 }
        assertEquals(cooking.sessionId, recorder.states[2].sessionId)
        assertSame(CookProgramState.Canceled, recorder.states[2].state)

        val unknown = controller.cancelCooking(cooking.sessionId)
        Host.await { recorder.failures.size == 1 }
        assertSame(unknown, recorder.failures[0].first)

        oven.doorOpen = true
        val refused = controller.startCooking(toast, null, controller.mTargets.first())
        Host.await { recorder.failures.size == 2 }
        assertEquals(refused to "DOOR_OPEN", recorder.failures[1])
    }
}
