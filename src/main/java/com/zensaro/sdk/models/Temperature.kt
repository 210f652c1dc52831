/*
 * Converts integer temperatures between milli-Celsius, Celsius and Fahrenheit through one
 * companion-object function. Conversions to milli-Celsius and Celsius go through milli-Celsius
 * first. Fahrenheit is computed directly from the source unit. Fractional results are rounded to
 * the nearest integer.
 */
package com.zensaro.sdk.models

import kotlin.math.roundToInt

interface Temperature {
    companion object {
        fun convert(temperature: Int, fromUnit: Unit, toUnit: Unit): Int {
            return when (toUnit) {
                Unit.MILLI_CELSIUS -> toMilliCelsius(temperature, fromUnit)
                // Divides by 1000.0 so the value is rounded as a fraction: 37500 milli-Celsius
                // becomes 37.5, which rounds to 38.
                Unit.CELSIUS -> (toMilliCelsius(temperature, fromUnit) / 1000.0).roundToInt()
                Unit.FAHRENHEIT -> toFahrenheit(temperature, fromUnit)
            }
        }

        private fun toMilliCelsius(temperature: Int, fromUnit: Unit) = when (fromUnit) {
            Unit.MILLI_CELSIUS -> temperature
            Unit.CELSIUS -> (temperature * 1000)
            // For example, 212 °F gives 180 times 5/9, which is 100 °C, and so 100000
            // milli-Celsius.
            Unit.FAHRENHEIT -> ((temperature - 32.0) * (5f / 9f) * 1000f).roundToInt()
        }

        private fun toFahrenheit(temperature: Int, fromUnit: Unit) = when (fromUnit) {
            Unit.MILLI_CELSIUS -> (temperature / 1000.0 * 9.0 / 5.0 + 32.0).roundToInt()
            Unit.CELSIUS -> (temperature * 9.0 / 5.0 + 32.0).roundToInt()
            Unit.FAHRENHEIT -> temperature
        }
    }

    enum class Unit {
        MILLI_CELSIUS {
            override fun toString(): String {
                return "MILLI_CELSIUS"
            }
        },
        CELSIUS {
            override fun toString(): String {
                return "CELSIUS"
            }
        },
        FAHRENHEIT {
            override fun toString(): String {
                return "FAHRENHEIT"
            }
        },
    }
}
