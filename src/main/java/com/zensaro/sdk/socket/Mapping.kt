/*
 * Translates between the SDK's own message and cooking models and the MessageData objects sent
 * over and received from the socket. Outgoing messages go through toData, which picks a code and a
 * Payload for each message kind and passes them to generateMessage. generateMessage adds the fixed
 * version, the ordering number, the time from the Clock, the signature and the target and device
 * fields. Incoming MessageData goes through toMessage, which switches on the code and builds the
 * matching IncomingMessage using the small string-to-enum helpers further down. Several of those
 * helpers throw IllegalArgumentException on unknown strings, so toMessage can throw as well as
 * return null or UnsupportedMessage.
 */
package com.zensaro.sdk.socket

import com.zensaro.sdk.framework.Clock
import com.zensaro.sdk.models.Cook
import com.zensaro.sdk.models.CookPlan
import com.zensaro.sdk.models.CookProgress
import com.zensaro.sdk.models.CookStep
import com.zensaro.sdk.models.Temperature
import com.zensaro.sdk.util.Logr

/**
 * Written into the version field of every MessageData built by generateMessage; no incoming
 * message checks it.
 */
private const val MESSAGE_VERSION = 2
/**
 * Every message built by generateMessage gets this same constant as its signature, whatever the
 * code or payload.
 */
private const val EMPTY_SIGNATURE = ""
/**
 * A single shared Payload used by the message kinds that carry no data of their own, Ping and
 * Unpair.
 */
val emptyPayload = Payload()

/**
 * Converts outgoing [OutgoingMessage] message type to socket-compatible transfer object
 */
fun OutgoingMessage.toData(
  clock: Clock,
  ovenId: String? = null,
  companionId: String? = null,
  companionName: String? = null
): MessageData = when (this) {
  is Ping ->
    generateMessage(ToOven.CODE_PING, emptyPayload, clock, ovenId, companionId, companionName, requestOrder = requestId)
  is StartCooking ->
    generateMessage(
      code = ToOven.CODE_COOK_PLAN_START,
      payload = Payload.forStartCooking(cookProgram = cookProgram, selectedDimensions = selectedDimensions),
      clock = clock,
      ovenId = ovenId,
      companionId = companionId,
      companionName = companionName
    )
  // Unpair is matched by equality, so it must be a single object, not a class. Like every branch
  // except Ping, it leaves requestOrder null, so its order comes from clock.nextMessageOrder. Ping
  // instead reuses its own requestId. This when is an expression with no else, so a new
  // OutgoingMessage subtype will not compile until it gets a branch here.
  Unpair ->
    generateMessage(ToOven.CODE_COMPANION_UNPAIR, emptyPayload, clock, ovenId, companionId, companionName)
  is Preheat ->
    generateMessage(ToOven.CODE_COOK_PRIMITIVE_START, Payload.forPreheat(primitive.toApiName(), temperatureCavity), clock, ovenId, companionId, companionName)
  is CancelCooking ->
    generateMessage(ToOven.CODE_COOK_PLAN_END, Payload.forCancelCook(cookPlanId), clock, ovenId, companionId, companionName)
  is SetTimer ->
    generateMessage(ToOven.CODE_SET_TIMER, Payload.forSetTimer(cookPlanId, duration), clock, ovenId, companionId, companionName)
  is SetTemperatureCavity ->
    generateMessage(
      ToOven.CODE_SET_CAVITY_TEMPERATURE,
      Payload.forSetTemperatureCavity(cookPlanId, temperatureCavity),
      clock,
      ovenId,
      companionId,
      companionName
    )
  is SetTemperatureTargetProbe ->
    generateMessage(
      code = ToOven.CODE_SET_PROBE_TARGET_TEMPERATURE,
      payload = Payload.forSetTemperatureProbe(cookPlanId, probes = probes.map { it.toTargetProbe() }),
      clock = clock,
      ovenId = ovenId,
      companionId = companionId,
      companionName = companionName
    )
  is SetCookMode ->
    generateMessage(ToOven.CODE_SET_COOK_MODE_STYLE, Payload.forSetCookMode(cookPlanId, cookMode.toApiString()), clock, ovenId, companionId, companionName)
  is KeepCooking ->
    generateMessage(ToOven.CODE_KEEP_COOKING, Payload.forKeepCooking(cookPlanId), clock, ovenId, companionId, companionName)
}

/**
 * Helper function for generating outgoing messages and integrating state from the [Clock]
 */
private fun generateMessage(
  code: Int,
  payload: Payload,
  clock: Clock,
  ovenId: String?,
  companionId: String?,
  companionName: String?,
  requestOrder: Long? = null
) = MessageData(
  code = code,
  payload = payload,
  version = MESSAGE_VERSION,
  order = requestOrder ?: clock.nextMessageOrder,
  time = clock.currentTime,
  signature = EMPTY_SIGNATURE,
  target = Target(ovenId),
  deviceId = companionId,
  deviceName = companionName
)

/**
 * Converts [Cook.Primitive] to server-compatible identifier
 */
fun Cook.Primitive.toApiName(): String = when (this) {
  // The when has no else, so adding a Cook.Primitive constant forces a new name here. Every name
  // except "unknown" is also in toIsPrimitive's list, so a primitive sent out under its own name
  // is later recognised as a primitive.
  Cook.Primitive.UNKNOWN -> "unknown"
  Cook.Primitive.BAKE -> "bake"
  Cook.Primitive.ROAST -> "roast"
  Cook.Primitive.BROIL -> "broil"
  Cook.Primitive.REHEAT -> "reheat"
  Cook.Primitive.TOAST -> "toast"
  Cook.Primitive.WARM -> "warm"
  // Multi-word primitives use snake_case. For example, SLOW_COOK becomes "slow_cook", which
  // toIsPrimitive maps to true.
  Cook.Primitive.SLOW_COOK -> "slow_cook"
  Cook.Primitive.DEHYDRATE -> "dehydrate"
  Cook.Primitive.AIR_FRY -> "air_fry"
}

/**
 * Converts incoming [MessageData] to specific [IncomingMessage] case
 *
 *
 * Returns nullable type to indicate failed mapping
 */
fun MessageData.toMessage(): IncomingMessage? = when (code) {
  // Takes no data from the payload; the code alone is enough.
  FromOven.CODE_PAIRING_REMOVED -> PairingSessionInvalidated
  // Returns null, meaning failed mapping, when either keyInfo or its key is missing. Otherwise the
  // key is wrapped in PairingInfo.
  FromOven.CODE_PAIRING_KEY_INFO -> payload.keyInfo?.key?.let(::PairingInfo)
  // Needs both a status and the order of the request being acknowledged. The order is how a reply
  // is matched to a message sent with that order by generateMessage.
  FromOven.CODE_ACKNOWLEDGMENT -> {
    val status = payload.status
    val orderCode = payload.requestOrder
    // Only a missing field gives null. An unknown status string still produces an Acknowledgement
    // with UNKNOWN. For example, status "door-open" with requestOrder 17 gives
    // Acknowledgement(DOOR_OPEN, 17).
    if (status != null && orderCode != null) {
      Acknowledgement(status.toAcknowledgementStatus(), orderCode)
    } else null
  }
  // Null when the payload has no image URL.
  FromOven.CODE_VIDEO_STILL_IMAGE_AVAILABLE -> payload.imageUrl?.let(::VideoFrame)
  // toDeviceStatus accepts only "active" and "idle" and throws for any other string. So an
  // unexpected state makes toMessage throw rather than return null, while a missing state returns
  // null.
  FromOven.CODE_DEVICE_STATE -> payload.state?.let { DeviceState(it.toDeviceStatus()) }
  FromOven.CODE_COOK_STATUS -> {
    val cookState = payload.cookStateData
    val cookPlanData = payload.cookPlanData
    val sensorData = payload.sensorData
    // All three sections are required; if any one is missing the whole status message maps to
    // null.
    if (cookState != null && cookPlanData != null && sensorData != null) {
      // Inside run, value, type, percentage, labelText and sublabel are fields of progress. The
      // elapsed and remaining times come from cookState itself. An absent label or sublabel gives
      // null, but an unrecognised type, label or sublabel id throws.
      val progress = cookState.progress.run {
        CookProgress(
          value = value,
          type = type.toCookProgressType(),
          percentage = percentage,
          etaLabel = labelText?.id?.toEtaLabel(),
          etaSubLabel = sublabel?.id?.toEtaSublabel(),
          elapsedTime = cookState.cookTimeElapsed,
          remainingTime = cookState.cookTimeRemaining,
          actions = cookState.actions?.map {
            // Each action keeps its label text and message code. Its id must be one of the two
            // strings toProgressActionType knows, or mapping throws. A null action list stays null
            // instead of becoming empty.
            CookProgress.Action(it.id.toProgressActionType(), it.labelData.value, it.messageCode)
          }
        )
      }
      // The plan id, intensity and steps come from the nested plan. The food name and preset
      // version come from the food object around it.
      val foodPlan = cookPlanData.food.plan
      // currentStepId comes from the live cook state, not from the plan. probes is null when the
      // sensor data has no probe list. etaInfo is null when eta or its status is missing; an
      // unknown status becomes UNKNOWN. parseUnitString throws on anything but "C" or "F".
      // toCookStep throws on an unknown exit criteria type.
      CookingState(
        cookPlan = CookPlan(
          id = foodPlan.id,
          intensity = foodPlan.intensity,
          food = cookPlanData.food.run { CookPlan.Food(name, name.toIsPrimitive()) },
          steps = foodPlan.steps.map { it.toCookStep() },
          temperatureUnit = cookPlanData.temperatureUnit.parseUnitString(),
          presetVersion = cookPlanData.food.presetVersion,
          sessionId = cookPlanData.sessionId,
          currentStepId = cookState.stepId,
          probes = sensorData.probes?.map { it.toProbe() },
          etaInfo = payload.eta?.status?.toEtaInfo()
        ),
        cookProgress = progress
      )
    } else null
  }
  FromOven.CODE_UNPAIR_FROM_OVEN -> {
    val juneDeviceId = payload.ovenId
    val companionDeviceId = target?.id
    // Needs both the oven id in the payload and the companion id in the target. If either is
    // missing, the result is UnsupportedMessage with a warning, not null.
    if (juneDeviceId != null && companionDeviceId != null) {
      Unpaired(
        juneDeviceId = juneDeviceId,
        companionDeviceId = companionDeviceId
      )
    } else {
      Logr.w(tag = "IncomingMessage", msg = "Delete pairing message $code has missing device IDs")
      UnsupportedMessage
    }
  }
  // A new CookPlanStarted is built for each message, and the payload is not read.
  FromOven.CODE_COOK_PLAN_STARTED -> CookPlanStarted()
  FromOven.CODE_COOK_PLAN_ENDED -> {
    val sessionId = payload.sessionId
    val completionType = payload.type
    // sessionId is checked first, so when both fields are missing only the sessionId warning is
    // logged.
    when {
      sessionId == null -> {
        Logr.w(tag = "IncomingMessage", msg = "Cook plan ended message missing sessionId")
        UnsupportedMessage
      }
      // The reason string is only compared with "cancelled". Any other value, for example "done",
      // is reported as COMPLETED.
      completionType == null -> {
        Logr.w(tag = "IncomingMessage", msg = "Cook plan ended message missing reason for cook end")
        UnsupportedMessage
      }
      else -> CookPlanEnded(
        sessionId = sessionId,
        type = when (completionType) {
          "cancelled" -> CookPlanEnded.Type.CANCELED
          else -> CookPlanEnded.Type.COMPLETED
        }
      )
    }
  }
  else -> {
    // An unrecognised code gives UnsupportedMessage rather than null, with the code included in
    // the log text.
    Logr.w(tag = "IncomingMessage", msg = "Unsupported message code: {$code}")
    UnsupportedMessage
  }
}

/**
 * Converts [String] to [DeviceState.Status]
 */
fun String.toDeviceStatus(): DeviceState.Status = when (this) {
  "active" -> DeviceState.Status.ACTIVE
  "idle" -> DeviceState.Status.IDLE
  else -> throw IllegalArgumentException("Unsupported device state")
}

/**
 * Converts [String] temperature unit to [Temperature.Unit]
 */
fun String.parseUnitString(): Temperature.Unit = when (this) {
  "C" -> Temperature.Unit.CELSIUS
  "F" -> Temperature.Unit.FAHRENHEIT
  else -> throw IllegalArgumentException("Unsupported temperature unit")
}

/**
 * Converts [String] to [Acknowledgement.Status]
 */
fun String.toAcknowledgementStatus(): Acknowledgement.Status = when (this) {
  "success" -> Acknowledgement.Status.SUCCESS
  "door-open" -> Acknowledgement.Status.DOOR_OPEN
  "failure" -> Acknowledgement.Status.REQUEST_FAILURE
  "invalid-request" -> Acknowledgement.Status.INVALID_REQUEST
  "cleaning" -> Acknowledgement.Status.CLEANING
  "not-ready" -> Acknowledgement.Status.NOT_READY
  "not-allowed" -> Acknowledgement.Status.NOT_ALLOWED
  "preheat-warning-probe-detected" -> Acknowledgement.Status.PREHEAT_WARNING_PROBE_DETECTED
  "preheat-warning-food-present" -> Acknowledgement.Status.PREHEAT_WARNING_FOOD_PRESENT
  "preheat-warning-food-present-and-probe-detected" -> Acknowledgement.Status.PREHEAT_WARNING_FOOD_PRESENT_AND_PROBE_DETECTED
  "start-cook-warning-no-food" -> Acknowledgement.Status.NO_FOOD_IN_OVEN
  else -> {
    // Unknown status strings are logged and mapped to UNKNOWN instead of throwing, so an
    // acknowledgement is never lost because of its status value.
    Logr.w(tag = "IncomingMessage", msg = "Unsupported acknowledgement status value: $this. Mapping to ${Acknowledgement.Status.UNKNOWN}")
    Acknowledgement.Status.UNKNOWN
  }
}

/**
 * Converts [CookPlanData.Food.Plan.Step] to [CookStep]
 */
fun CookPlanData.Food.Plan.Step.toCookStep(): CookStep = CookStep(
  id = id,
  broilIntensity = broilIntensity,
  cavityTemperature = temperatureCavity,
  baseDuration = baseDuration,
  bottomBankPower = bottomPower0,
  topOuterBankPower = topPower0,
  topInnerBankPower = topPower1,
  leftConvectionFanPower = conv0,
  rightConvectionFanPower = conv1,
  exitCriteria = exitCriteria?.map { it.toExitCriteria() } ?: emptyList(),
  presentationType = presentationType.toPresentationType(),
  presentationMode = cookMode?.toPresentationMode()
)

/**
 * Converts [CookPlanData.Food.Plan.Step.ExitCriteria] to [CookStep.ExitCriteria]
 */
fun CookPlanData.Food.Plan.Step.ExitCriteria.toExitCriteria(): CookStep.ExitCriteria = when (type) {
  "duration" -> CookStep.ExitCriteria(
    type = CookStep.ExitCriteria.Type.DURATION,
    value = target.value,
    probeType = CookStep.ExitCriteria.ProbeType.NONE
  )
  "cavity" -> CookStep.ExitCriteria(
    type = CookStep.ExitCriteria.Type.CAVITY_TARGET,
    value = target.value,
    probeType = CookStep.ExitCriteria.ProbeType.NONE
  )
  "food_present" -> CookStep.ExitCriteria(
    type = CookStep.ExitCriteria.Type.FOOD_PRESENT,
    value = target.value,
    probeType = CookStep.ExitCriteria.ProbeType.NONE
  )
  "probe" -> CookStep.ExitCriteria(
    type = CookStep.ExitCriteria.Type.PROBE_TARGET,
    value = target.value,
    probeType = target.id!!.toProbeType()
  )
  else -> throw IllegalArgumentException("Unsupported ExitCriteria value")
}

/**
 * Converts [SensorData.Probe] to [CookPlan.Probe]
 */
fun SensorData.Probe.toProbe(): CookPlan.Probe = CookPlan.Probe(
  type = when (id) {
    "left" -> CookPlan.Probe.Type.LEFT
    "right" -> CookPlan.Probe.Type.RIGHT
    else -> throw IllegalArgumentException("Unsupported Probe type")
  },
  value = value
)

/**
 * Converts [String] to [CookStep.ExitCriteria.ProbeType]
 */
fun String.toProbeType(): CookStep.ExitCriteria.ProbeType = when (this) {
  "left" -> CookStep.ExitCriteria.ProbeType.LEFT
  "right" -> CookStep.ExitCriteria.ProbeType.RIGHT
  else -> CookStep.ExitCriteria.ProbeType.NONE
}

/**
 * Converts [String] to [CookStep.PresentationType]
 */
fun String.toPresentationType(): CookStep.PresentationType = when (this) {
  "unknown" -> CookStep.PresentationType.UNKNOWN
  "preheat" -> CookStep.PresentationType.PREHEAT
  "cook_bound" -> CookStep.PresentationType.BOUND_COOK
  "cook_unbound" -> CookStep.PresentationType.UNBOUND_COOK
  "complete_and_hold" -> CookStep.PresentationType.COMPLETE_AND_HOLD
  "complete_and_off" -> CookStep.PresentationType.COMPLETE_AND_OFF
  "preheat_and_hold" -> CookStep.PresentationType.PREHEAT_AND_HOLD
  else -> CookStep.PresentationType.UNKNOWN
}

/**
 * Converts [String] to [CookStep.PresentationMode]
 */
fun String.toPresentationMode(): CookStep.PresentationMode = when (this) {
  "off" -> CookStep.PresentationMode.OFF
  "bake_standard" -> CookStep.PresentationMode.BAKE_STANDARD
  "bake_convection" -> CookStep.PresentationMode.BAKE_CONVECTION
  "roast_standard" -> CookStep.PresentationMode.ROAST_STANDARD
  "roast_convection" -> CookStep.PresentationMode.ROAST_CONVECTION
  "broil" -> CookStep.PresentationMode.BROIL
  "toast" -> CookStep.PresentationMode.TOAST
  "reheat" -> CookStep.PresentationMode.REHEAT
  "raise_temperature_cavity" -> CookStep.PresentationMode.RAISE_CAVITY_TEMP
  "warm" -> CookStep.PresentationMode.WARM
  "slow_cook_high" -> CookStep.PresentationMode.SLOW_COOK_HIGH
  "slow_cook_low" -> CookStep.PresentationMode.SLOW_COOK_LOW
  "dehydrate" -> CookStep.PresentationMode.DEHYDRATE
  "air_fry_frozen" -> CookStep.PresentationMode.AIR_FRY_FROZEN
  "air_fry_fresh" -> CookStep.PresentationMode.AIR_FRY_FRESH
  else -> CookStep.PresentationMode.UNKNOWN
}

/**
 * Converts [CookPlan.Probe] into matching socket-compatible type
 */
fun CookPlan.Probe.toTargetProbe(): TargetProbeData = TargetProbeData(
  id = when (type) {
    // The strings match the ones toProbe and toProbeType read back. A probe sent as "left"
    // therefore returns as LEFT in both sensor data and exit criteria.
    CookPlan.Probe.Type.LEFT -> "left"
    CookPlan.Probe.Type.RIGHT -> "right"
  },
  value = value
)

/**
 * Converts modes to socket-compatible string values
 */
fun CookStep.PresentationMode.toApiString(): String = when(this) {
  // This is the reverse of toPresentationMode. Each string here maps back to the same constant.
  // "unknown" has no case of its own there, but it reaches UNKNOWN through that function's else.
  // The when has no else, so a new PresentationMode constant needs a string here.
  CookStep.PresentationMode.UNKNOWN -> "unknown"
  CookStep.PresentationMode.OFF -> "off"
  CookStep.PresentationMode.BAKE_STANDARD -> "bake_standard"
  CookStep.PresentationMode.BAKE_CONVECTION -> "bake_convection"
  CookStep.PresentationMode.ROAST_STANDARD -> "roast_standard"
  CookStep.PresentationMode.ROAST_CONVECTION -> "roast_convection"
  CookStep.PresentationMode.BROIL -> "broil"
  CookStep.PresentationMode.TOAST -> "toast"
  CookStep.PresentationMode.REHEAT -> "reheat"
  // The only mode whose string is not simply its constant name in lower case. It must stay the
  // same as the "raise_temperature_cavity" case in toPresentationMode.
  CookStep.PresentationMode.RAISE_CAVITY_TEMP -> "raise_temperature_cavity"
  CookStep.PresentationMode.WARM -> "warm"
  CookStep.PresentationMode.SLOW_COOK_HIGH -> "slow_cook_high"
  CookStep.PresentationMode.SLOW_COOK_LOW -> "slow_cook_low"
  CookStep.PresentationMode.DEHYDRATE -> "dehydrate"
  CookStep.PresentationMode.AIR_FRY_FROZEN -> "air_fry_frozen"
  // Together with toPresentationMode, these strings are the full set of cook-mode strings sent by
  // SetCookMode and read from each step's cookMode.
  CookStep.PresentationMode.AIR_FRY_FRESH -> "air_fry_fresh"
}

/**
 * Converts [String] to [CookProgress.Type]
 */
fun String.toCookProgressType(): CookProgress.Type = when (this) {
  "temperature" -> CookProgress.Type.TEMPERATURE
  "time" -> CookProgress.Type.TIME
  "text" -> CookProgress.Type.TEXT
  "icon" -> CookProgress.Type.ICON
  else -> throw IllegalArgumentException("Unsupported CookProgress type")
}

/**
 * Converts [String] to [CookProgress.EtaLabel]
 */
fun String.toEtaLabel(): CookProgress.EtaLabel = when (this) {
  "eta_calculating" -> CookProgress.EtaLabel.CALCULATING
  "eta_recalculating" -> CookProgress.EtaLabel.RECALCULATING
  else -> throw IllegalArgumentException("Unsupported EtaLabel type")
}

/**
 * Converts [String] to [CookProgress.EtaSubLabel]
 */
fun String.toEtaSublabel(): CookProgress.EtaSubLabel = when (this) {
  "eta_optimistic" -> CookProgress.EtaSubLabel.OPTIMISTIC
  "eta_pessimistic" -> CookProgress.EtaSubLabel.PESSIMISTIC
  else -> throw IllegalArgumentException("Unsupported EtaSublabel type")
}

/**
 * Converts [String] to [CookPlan.EtaInfo]
 */
fun String.toEtaInfo(): CookPlan.EtaInfo = when (this) {
  "calculating" -> CookPlan.EtaInfo.CALCULATING
  "fallback" -> CookPlan.EtaInfo.FALLBACK
  "acquired" -> CookPlan.EtaInfo.ACQUIRED
  else -> CookPlan.EtaInfo.UNKNOWN
}

/**
 * Converts [String] to [CookProgress.Action.Type]
 */
fun String.toProgressActionType(): CookProgress.Action.Type = when (this) {
  "action_keep_cooking" -> CookProgress.Action.Type.KEEP_COOKING
  "action_end_cook" -> CookProgress.Action.Type.END_COOK
  else -> throw IllegalArgumentException("Unsupported CookProgress Action type")
}

/**
 * Determines if the corresponding [String] value represents a Primitive
 */
fun String.toIsPrimitive(): Boolean = when (this) {
  "dehydrate",
  "air_fry",
  "reheat",
  "bake",
  "warm",
  "broil",
  "roast",
  "toast",
  "slow_cook" -> true
  else -> false
}
