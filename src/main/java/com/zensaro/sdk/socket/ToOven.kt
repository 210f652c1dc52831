/*
 * Lists the integer codes for each kind of message sent to the oven; every value here is distinct,
 * so a new code needs an unused number.
 */
package com.zensaro.sdk.socket

object ToOven {
	const val CODE_COOK_PRIMITIVE_START: Int = 11002
	const val CODE_COOK_PLAN_END: Int = 11004
	const val CODE_SET_CAVITY_TEMPERATURE: Int = 11005
	const val CODE_SET_TIMER: Int = 11006
	const val CODE_SET_PROBE_TARGET_TEMPERATURE: Int = 11007
	const val CODE_ENTER_UNBOUND_CLOCK: Int = 11008
	const val CODE_PING: Int = 11011
	const val CODE_COMPANION_UNPAIR: Int = 11012
	const val CODE_KEEP_COOKING: Int = 11013
	const val CODE_SEND_PUBLIC_KEYS: Int = 11014
	const val CODE_SET_COOK_MODE_STYLE: Int = 11015
	const val CODE_COOK_PLAN_START: Int = 11016
	/**
	 * The only code here outside the 11000 range.
	 */
	const val CODE_UPLOAD_DEBUG_LOGS: Int = 12001
}
