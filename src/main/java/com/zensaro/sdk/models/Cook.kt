/*
 * Defines the cook actions a caller can ask for and, for each cooking primitive, a fixed table of
 * which of those actions it permits. Each Primitive constant overrides isAllowed with an
 * exhaustive when over Action, so a check is a plain lookup with no shared state and no required
 * call order. The companion builds its preheat list from that same table, so editing a constant's
 * START_COOK branch also changes that list.
 */
package com.zensaro.sdk.models

interface Cook {

    /**
     * The cook actions that can be requested. Each [Primitive] decides which of them it allows.
     */
    enum class Action {
        START_COOK, STOP_COOK,
        CHANGE_CONVECTION_MODE, CHANGE_POWER_LEVEL,
        CHANGE_CAVITY_TEMP, CHANGE_TARGET_PROBE_TEMP, CHANGE_TARGET_TIMER
    }

    /**
     * isAllowed takes only Action values, so none of the Primitive tables here covers these
     * constants.
     */
    enum class SettingChangeAction {
        STOP_COOKING, ADJUST_CAVITY_TEMPERATURE, ADD_NEW_TIMER, REPLACE_EXISTING_TIMER,
        ADD_NEW_PROBE_TARGET, REPLACE_EXISTING_PROBE_TARGET, CONVECTION_FANS_ON, CONVECTION_FANS_OFF
    }

    /**
     * Each constant carries its own isAllowed body. Because every when lists all seven Action
     * values without an else, adding an Action breaks compilation in all ten constants until each
     * one decides it explicitly. STOP_COOK is true in every table, and CHANGE_POWER_LEVEL is false
     * in every table.
     */
    enum class Primitive {

        /**
         * Permits STOP_COOK alone, the same table as TOAST and WARM, so every start or adjustment
         * request is refused.
         */
        UNKNOWN {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> false
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> false
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> false
                    Action.CHANGE_TARGET_PROBE_TEMP -> false
                    Action.CHANGE_TARGET_TIMER -> false
                }
            }
        },

        /**
         * BAKE and ROAST have identical tables. They are the only primitives that allow START_COOK
         * and CHANGE_CONVECTION_MODE, and every action except CHANGE_POWER_LEVEL passes.
         */
        BAKE {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> true
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> true
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> true
                    Action.CHANGE_TARGET_PROBE_TEMP -> true
                    Action.CHANGE_TARGET_TIMER -> true
                }
            }
        },

        ROAST {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> true
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> true
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> true
                    Action.CHANGE_TARGET_PROBE_TEMP -> true
                    Action.CHANGE_TARGET_TIMER -> true
                }
            }
        },

        /**
         * BROIL, REHEAT and SLOW_COOK share one table: stop, probe target and timer are allowed,
         * while start, convection and cavity temperature are refused.
         */
        BROIL {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> false
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> false
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> false
                    Action.CHANGE_TARGET_PROBE_TEMP -> true
                    Action.CHANGE_TARGET_TIMER -> true
                }
            }
        },

        REHEAT {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> false
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> false
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> false
                    Action.CHANGE_TARGET_PROBE_TEMP -> true
                    Action.CHANGE_TARGET_TIMER -> true
                }
            }
        },

        TOAST {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> false
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> false
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> false
                    Action.CHANGE_TARGET_PROBE_TEMP -> false
                    Action.CHANGE_TARGET_TIMER -> false
                }
            }
        },

        WARM {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> false
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> false
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> false
                    Action.CHANGE_TARGET_PROBE_TEMP -> false
                    Action.CHANGE_TARGET_TIMER -> false
                }
            }
        },

        SLOW_COOK {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> false
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> false
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> false
                    Action.CHANGE_TARGET_PROBE_TEMP -> true
                    Action.CHANGE_TARGET_TIMER -> true
                }
            }
        },
        /**
         * Among the primitives that allow cavity-temperature changes, DEHYDRATE alone refuses
         * CHANGE_TARGET_PROBE_TEMP, but it still allows timer changes.
         */
        DEHYDRATE {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> false
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> false
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> true
                    Action.CHANGE_TARGET_PROBE_TEMP -> false
                    Action.CHANGE_TARGET_TIMER -> true
                }
            }
        },

        /**
         * AIR_FRY matches BAKE except that START_COOK and CHANGE_CONVECTION_MODE are refused,
         * which keeps it out of allPreheatPrimitives.
         */
        AIR_FRY {
            override fun isAllowed(cookAction: Action): Boolean {
                return when(cookAction) {
                    Action.START_COOK -> false
                    Action.STOP_COOK -> true
                    Action.CHANGE_CONVECTION_MODE -> false
                    Action.CHANGE_POWER_LEVEL -> false
                    Action.CHANGE_CAVITY_TEMP -> true
                    Action.CHANGE_TARGET_PROBE_TEMP -> true
                    Action.CHANGE_TARGET_TIMER -> true
                }
            }
        };

        /**
         * Every constant must override this to give a yes or no for one action. For example,
         * ROAST.isAllowed(CHANGE_CAVITY_TEMP) returns true while
         * BROIL.isAllowed(CHANGE_CAVITY_TEMP) returns false.
         */
        abstract fun isAllowed(cookAction: Action): Boolean
    }

    /**
     * allPreheatPrimitives is a getter, so each read walks values() again and builds a new list in
     * declaration order. With the current tables only BAKE and ROAST pass the START_COOK filter,
     * giving [BAKE, ROAST].
     */
    companion object {

        /** Primitives that allow [Action.START_COOK]. */
        val allPreheatPrimitives: List<Primitive>
            get() = Primitive.values().filter { it.isAllowed(Action.START_COOK) }

    }
}
