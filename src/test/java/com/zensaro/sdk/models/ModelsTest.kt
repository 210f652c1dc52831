package com.zensaro.sdk.models

import com.zensaro.sdk.models.Cook.Action
import com.zensaro.sdk.models.Cook.Primitive
import com.zensaro.sdk.models.Temperature.Unit.CELSIUS
import com.zensaro.sdk.models.Temperature.Unit.FAHRENHEIT
import com.zensaro.sdk.models.Temperature.Unit.MILLI_CELSIUS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelsTest {
    @Test
    fun temperatureConvertsBetweenEachPairOfUnits() {
        assertEquals(180_000, Temperature.convert(180, CELSIUS, MILLI_CELSIUS))
        // 350 °F is (350 − 32) × 5 / 9 = 176.67 °C. That gives 176_667 m°C and 177 °C after
        // rounding.
        assertEquals(176_667, Temperature.convert(350, FAHRENHEIT, MILLI_CELSIUS))
        assertEquals(177, Temperature.convert(350, FAHRENHEIT, CELSIUS))
        assertEquals(177, Temperature.convert(176_667, MILLI_CELSIUS, CELSIUS))
        // 180 °C × 9 / 5 + 32 = 356 °F. 176_667 m°C rounds back to 350 °F.
        assertEquals(356, Temperature.convert(180, CELSIUS, FAHRENHEIT))
        assertEquals(350, Temperature.convert(176_667, MILLI_CELSIUS, FAHRENHEIT))
        // −40 is the same in both scales.
        assertEquals(-40, Temperature.convert(-40, CELSIUS, FAHRENHEIT))
        assertEquals(212, Temperature.convert(212, FAHRENHEIT, FAHRENHEIT))
    }

    @Test
    fun primitivesAllowTheirOwnActionsAndOnlyBakeAndRoastStartACook() {
        // Only BAKE and ROAST are preheat primitives, in this order.
        assertEquals(listOf(Primitive.BAKE, Primitive.ROAST), Cook.allPreheatPrimitives)
        assertTrue(Primitive.values().all { it.isAllowed(Action.STOP_COOK) })
        // Every primitive allows stopping, and none allows a power level change.
        assertFalse(Primitive.values().any { it.isAllowed(Action.CHANGE_POWER_LEVEL) })
        assertTrue(Primitive.AIR_FRY.isAllowed(Action.CHANGE_CAVITY_TEMP))
        assertFalse(Primitive.BROIL.isAllowed(Action.CHANGE_CAVITY_TEMP))
        assertTrue(Primitive.BROIL.isAllowed(Action.CHANGE_TARGET_PROBE_TEMP))
        assertFalse(Primitive.DEHYDRATE.isAllowed(Action.CHANGE_TARGET_PROBE_TEMP))
        assertTrue(Primitive.BAKE.isAllowed(Action.CHANGE_CONVECTION_MODE))
        assertFalse(Primitive.TOAST.isAllowed(Action.CHANGE_TARGET_TIMER))
    }
}
