/*
 * Declares the contract a cloud appliance backend meets: it exposes targets and cook programs,
 * starts and cancels cooking, and returns a Request for each such command. Results and status
 * changes reach the caller through a registered Callback, where a Request's id links a
 * notification back to the command that caused it.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.models.CookProgram
import com.zensaro.sdk.models.Target

interface ApplianceController<T: Target> {
  data class ApplianceStatus(val connectionState: ConnectionState)

  enum class ConnectionState {
    CONNECTED,
    DISCONNECTED
  }

  interface Request {
    val id: Long
  }

  interface CookState {
    val sessionId: String
    val name: String?
    val timeRemainingMs: Int?
    val timeElapsedMs: Int?
    val state: CookProgramState
  }

  /**
   * hasEnded is fixed for each state object: InProgress passes false, while Complete and Canceled
   * pass true.
   */
  sealed class CookProgramState(val hasEnded: Boolean) {
    object InProgress : CookProgramState(false)
    object Complete : CookProgramState(true)
    object Canceled : CookProgramState(true)
    sealed class OvenCookProgramState(hasOvenProgramEnded: Boolean): CookProgramState(hasOvenProgramEnded) {
      /**
       * CompleteAndHold passes false, so code that checks hasEnded treats it as still running,
       * unlike Complete.
       */
      object CompleteAndHold : OvenCookProgramState(false)
    }
  }

  interface Callback {
    fun connectionStatusChanged()
    /**
     * The request is nullable, so a cook state change may arrive with no Request to match it
     * against.
     */
    fun cookingStatusChanged(request: Request?, cookState: CookState)
    fun cookProgramsChanged()
    fun requestFailed(request: Request, errorMsg: String)
  }

  fun startup()

  fun shutdown()

  fun setCallback(callback: Callback?)

  var applianceStatus: ApplianceStatus

  val mTargets: Set<T>

  fun getCookPrograms(): List<CookProgram>

  fun startCooking(cookProgram: CookProgram, selectedDimensions: Map<String, Any>? = null, target: Target): Request

  fun cancelCooking(sessionId: String): Request
}
