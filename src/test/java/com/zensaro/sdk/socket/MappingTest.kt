/*
 * Checks the conversions between socket messages and their JSON form, with both directions going
 * through the same mapper built by ObjectMapperFactory. Incoming text is read into MessageData and
 * turned into a message by toMessage. Outgoing messages are turned into data by toData with a
 * fixed clock and fixed ids, written out, then read back as a tree so that single fields can be
 * checked. The data object is compared as a compact string, so its key order is part of what is
 * tested.
 */
package com.zensaro.sdk.socket

import com.zensaro.sdk.framework.Clock
import com.zensaro.sdk.injections.ObjectMapperFactory
import com.zensaro.sdk.models.Cook
import com.zensaro.sdk.models.CookPlan
import com.zensaro.sdk.models.CookProgress
import com.zensaro.sdk.models.CookStep
import com.zensaro.sdk.models.OvenCookProgram
import com.zensaro.sdk.models.Temperature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MappingTest {
    private val mapper = ObjectMapperFactory()
    /**
     * Fixed clock values: a message with no order of its own is sent with order 42, and every
     * outgoing time is 1000.
     */
    private val clock = object : Clock {
        override val nextMessageOrder = 42L
        override val currentTime = 1000L
    }

    /**
     * The result may be a message, UnsupportedMessage, or null, as the code tests below show.
     */
    private fun incoming(json: String) = mapper.readValue(json, MessageData::class.java).toMessage()

    /**
     * The three strings end up as target.id, device_id and device_name in the written JSON.
     */
    private fun outgoing(message: OutgoingMessage) =
        mapper.readTree(mapper.writeValueAsString(message.toData(clock, "oven-1", "companion-1", "Phone")))

    @Test
    fun cookStatusMapsToCookingStateWithPlanStepsAndProgress() {
        // A cook status (code 10013) becomes a CookingState holding a plan from cook_plan_data and
        // sensor_data, and a progress from cook_state_data.
        val state = incoming("""{"message_code":10013,"v":2,"order":5,"time":9,"data":{
            "cook_plan_data":{"food":{"name":"bake","preset_version":3,"plan":{"id":77,"intensity":null,"steps":[
              {"id":1,"bottom_power_0":10,"conv_0":1,"conv_1":2,"presentation_type":"preheat","cook_mode":"bake_convection",
               "temperature_cavity":180,"top_power_0":20,"top_power_1":30,"exit_criteria":[{"type":"cavity","target":{"value":180}}]},
              {"id":2,"bottom_power_0":0,"conv_0":0,"conv_1":0,"presentation_type":"complete_and_hold","temperature_cavity":90,
               "top_power_0":0,"top_power_1":0,"exit_criteria":[{"type":"probe","target":{"id":"left","value":60}}]}]}},
              "temperature_unit":"C","session_id":"s-1","step_state":{"step_id":2,"step_index":1}},
            "cook_state_data":{"step_id":2,"cook_time_elapsed":60,"cook_time_remaining":120,
              "progress":{"percentage":0.5,"label_type":"time","label_value":120,"label_text":{"id":"eta_calculating","value":"x"}},
              "actions":[{"id":"action_keep_cooking","message_code":11013,"label":{"id":"l","value":"Keep cooking"}}]},
            "sensor_data":{"cavity":175,"weight":0,"probe":[{"id":"right","value":40}]},"eta":{"status":"acquired"}}}""")
                as CookingState

        with(state.cookPlan) {
            assertEquals(77, id)
            // Name "bake" with preset_version 3 gives Food("bake", true).
            assertEquals(CookPlan.Food("bake", true), food)
            assertEquals("s-1", sessionId)
            // The current step id comes from cook_plan_data.step_state.step_id, here 2.
            assertEquals(2, currentStepId)
            assertEquals(Temperature.Unit.CELSIUS, temperatureUnit)
            // Probes come from sensor_data.probe ("right", 40), not from the steps' exit criteria.
            assertEquals(listOf(CookPlan.Probe(CookPlan.Probe.Type.RIGHT, 40)), probes)
            assertEquals(CookPlan.EtaInfo.ACQUIRED, etaInfo)
            // The first step takes its id 1, cavity 180, bottom power 10, top powers 20 and 30,
            // and convection 1 and 2 from the JSON. A cavity exit criterion with target 180 gets
            // ProbeType.NONE.
            assertEquals(CookStep(1, null, 180, null, 10, 20, 30, 1, 2,
                    listOf(CookStep.ExitCriteria(CookStep.ExitCriteria.Type.CAVITY_TARGET, 180, CookStep.ExitCriteria.ProbeType.NONE)),
                    CookStep.PresentationType.PREHEAT, CookStep.PresentationMode.BAKE_CONVECTION), steps[0])
            assertEquals(CookStep.PresentationType.COMPLETE_AND_HOLD, steps[1].presentationType)
            // A probe exit criterion keeps the probe named by target.id, here "left".
            assertEquals(CookStep.ExitCriteria.ProbeType.LEFT, steps[1].exitCriteria.single().probeType)
        }
        // The label text id "eta_calculating" becomes EtaLabel.CALCULATING. The action id
        // "action_keep_cooking" becomes KEEP_COOKING, keeping its label value and message code
        // 11013.
        assertEquals(CookProgress(120, CookProgress.Type.TIME, 0.5f, CookProgress.EtaLabel.CALCULATING, null, 60, 120,
                listOf(CookProgress.Action(CookProgress.Action.Type.KEEP_COOKING, "Keep cooking", 11013))), state.cookProgress)
    }

    @Test
    fun incomingCodesMapToTheirMessages() {
        assertEquals(Acknowledgement(Acknowledgement.Status.DOOR_OPEN, 12),
                incoming("""{"message_code":10020,"v":2,"order":1,"time":1,"data":{"request_order":12,"status":"door-open"}}"""))
        // A status string with no match falls back to UNKNOWN instead of failing the parse.
        assertEquals(Acknowledgement.Status.UNKNOWN, (incoming(
                """{"message_code":10020,"v":2,"order":1,"time":1,"data":{"request_order":12,"status":"odd"}}""") as Acknowledgement).status)
        // Without request_order the result is null, not UnsupportedMessage.
        assertNull(incoming("""{"message_code":10020,"v":2,"order":1,"time":1,"data":{"status":"success"}}"""))
        // Unpaired takes the oven id from data and the companion id from target.id. With no
        // target, the next line gets UnsupportedMessage.
        assertEquals(Unpaired("oven-1", "companion-1"), incoming(
                """{"message_code":10022,"v":2,"order":1,"time":1,"target":{"id":"companion-1"},"data":{"oven_id":"oven-1"}}"""))
        assertSame(UnsupportedMessage, incoming("""{"message_code":10022,"v":2,"order":1,"time":1,"data":{"oven_id":"oven-1"}}"""))
        // "cancelled" maps to CANCELED, and the other type tried, "done", maps to COMPLETED.
        assertEquals(CookPlanEnded("s-1", CookPlanEnded.Type.CANCELED), incoming(
                """{"message_code":10017,"v":2,"order":1,"time":1,"data":{"session_id":"s-1","type":"cancelled"}}"""))
        assertEquals(CookPlanEnded.Type.COMPLETED, (incoming(
                """{"message_code":10017,"v":2,"order":1,"time":1,"data":{"session_id":"s-1","type":"done"}}""") as CookPlanEnded).type)
        // Without session_id, a plan-ended message is unsupported.
        assertSame(UnsupportedMessage, incoming("""{"message_code":10017,"v":2,"order":1,"time":1,"data":{"type":"done"}}"""))
        // PairingInfo.data holds key_info.A or key_info.oven_info, whichever of the two is given.
        assertEquals("A-key", (incoming("""{"message_code":10026,"v":2,"order":1,"time":1,"data":{"key_info":{"A":"A-key"}}}""") as PairingInfo).data)
        assertEquals("info", (incoming("""{"message_code":10026,"v":2,"order":1,"time":1,"data":{"key_info":{"oven_info":"info"}}}""") as PairingInfo).data)
        assertSame(PairingSessionInvalidated, incoming("""{"message_code":10027,"v":2,"order":1,"time":1,"data":{}}"""))
        assertEquals(DeviceState.Status.IDLE, (incoming("""{"message_code":10018,"v":2,"order":1,"time":1,"data":{"state":"idle"}}""") as DeviceState).status)
        assertTrue(incoming("""{"message_code":10014,"v":2,"order":1,"time":1,"data":{}}""") is CookPlanStarted)
        // An unknown message code gives the UnsupportedMessage object.
        assertSame(UnsupportedMessage, incoming("""{"message_code":10999,"v":2,"order":1,"time":1,"data":{}}"""))
    }

    @Test
    fun eachOutgoingKindGivesItsCodeAndPayload() {
        // Ping carries its own order, so 7 is used instead of the clock's 42.
        val ping = outgoing(Ping(7))
        assertEquals(11011, ping["message_code"].asInt())
        assertEquals(7, ping["order"].asInt())
        assertEquals("oven-1", ping["target"]["id"].asText())
        assertEquals("companion-1", ping["device_id"].asText())
        assertEquals("Phone", ping["device_name"].asText())
        assertEquals(2, ping["v"].asInt())
        assertEquals(1000, ping["time"].asInt())

        // Only the program's name goes into data, followed by the dimension map.
        val start = outgoing(StartCooking(OvenCookProgram("toast", "Toast"), mapOf("quantity" to 2)))
        assertEquals(11016, start["message_code"].asInt())
        assertEquals(42, start["order"].asInt())
        assertEquals("""{"name":"toast","dimension":{"quantity":2}}""", start["data"].toString())

        // Compares the data object as compact JSON text, so both the values and the key order must
        // match.
        fun check(message: OutgoingMessage, code: Int, data: String) {
            val json = outgoing(message)
            assertEquals(code, json["message_code"].asInt())
            assertEquals(data, json["data"].toString())
        }
        check(Preheat(Cook.Primitive.AIR_FRY, 200), 11002, """{"primitive_type":"air_fry","temperature_cavity":200}""")
        check(CancelCooking(77), 11004, """{"plan_id":77}""")
        check(SetTimer(77, 300), 11006, """{"plan_id":77,"duration":300}""")
        // Here temperature_cavity comes before plan_id, unlike the other plan messages.
        check(SetTemperatureCavity(77, 190), 11005, """{"temperature_cavity":190,"plan_id":77}""")
        check(SetTemperatureTargetProbe(77, listOf(CookPlan.Probe(CookPlan.Probe.Type.LEFT, 65))), 11007,
                """{"plan_id":77,"probe":[{"id":"left","value":65}]}""")
        // RAISE_CAVITY_TEMP is written as "raise_temperature_cavity".
        check(SetCookMode(77, CookStep.PresentationMode.RAISE_CAVITY_TEMP), 11015, """{"plan_id":77,"cook_mode":"raise_temperature_cavity"}""")
        check(KeepCooking(77), 11013, """{"plan_id":77}""")
        // Unpair is a single object and sends an empty data object.
        check(Unpair, 11012, "{}")
    }
}
