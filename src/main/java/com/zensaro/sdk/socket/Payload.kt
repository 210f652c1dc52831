/*
 * Models one socket message body as a single Jackson-mapped data class whose nullable fields bind
 * to snake_case JSON keys; the companion's builders each set only the fields one command needs and
 * leave the rest null.
 */
package com.zensaro.sdk.socket

import com.fasterxml.jackson.annotation.JsonProperty
import com.zensaro.sdk.models.CookProgram

/**
 * Every field defaults to null, so one type can carry both status messages and commands; several
 * fields are var and can change after construction.
 */
data class Payload(
  @JsonProperty("request_order") var requestOrder: Long? = null,
  @JsonProperty("status") var status: String? = null,
  @JsonProperty("pin") var pinInfo: PinInfo? = null,
  @JsonProperty("key_info") var keyInfo: KeyInfo? = null,
  @JsonProperty("oven_id") var ovenId: String? = null,
  @JsonProperty("primitive_type") val primitiveType: String? = null,
  @JsonProperty("temperature_cavity") val temperatureCavity: Int? = null,
  @JsonProperty("plan_id") var cookPlanId: Int? = null,
  @JsonProperty("duration") var duration: Int? = null,
  @JsonProperty("probe") val probes: List<TargetProbeData>? = null,
  @JsonProperty("cook_mode") var cookMode: String? = null,
  @JsonProperty("state") var state: String? = null,
  @JsonProperty("image_url") var imageUrl: String? = null,
  @JsonProperty("sensor_data") val sensorData: SensorData? = null,
  @JsonProperty("cook_state_data") val cookStateData: CookStateData? = null,
  @JsonProperty("cook_plan_data") val cookPlanData: CookPlanData? = null,
  @JsonProperty("eta") val eta: EtaData? = null,
  @JsonProperty("name") val name: String? = null,
  @JsonProperty("dimension") val selectedDimensions: Map<String, Any>? = null,
  @JsonProperty("session_id") val sessionId: String? = null,
  @JsonProperty("type") val type: String? = null,
) {
  companion object {
    /**
     * Sets no plan id; only forStartCooking does the same.
     */
    fun forPreheat(primitiveType: String, temperatureCavity: Int): Payload =
      Payload(primitiveType = primitiveType, temperatureCavity = temperatureCavity)

    /**
     * Builds the same body as forKeepCooking, since both set only cookPlanId, so the two are
     * indistinguishable from the payload alone.
     */
    fun forCancelCook(cookPlanId: Int): Payload = Payload(cookPlanId = cookPlanId)

    fun forSetTimer(cookPlanId: Int, duration: Int): Payload =
      Payload(cookPlanId = cookPlanId, duration = duration)

    /**
     * Named arguments make the swapped parameter order harmless, so cookPlanId still lands in
     * plan_id.
     */
    fun forSetTemperatureCavity(cookPlanId: Int, temperatureCavity: Int): Payload =
      Payload(temperatureCavity = temperatureCavity, cookPlanId = cookPlanId)

    fun forSetTemperatureProbe(cookPlanId: Int, probes: List<TargetProbeData>): Payload =
      Payload(cookPlanId = cookPlanId, probes = probes)

    fun forSetCookMode(cookPlanId: Int, cookMode: String): Payload =
      Payload(cookPlanId = cookPlanId, cookMode = cookMode)

    fun forKeepCooking(cookPlanId: Int): Payload = Payload(cookPlanId = cookPlanId)

    /**
     * Puts the program's id under the name key and passes selectedDimensions, possibly null, as
     * given under dimension.
     */
    fun forStartCooking(
      cookProgram: CookProgram,
      selectedDimensions: Map<String, Any>?
    ): Payload {
      return Payload(
        name = cookProgram.id,
        selectedDimensions = selectedDimensions,
      )
    }
  }
}
