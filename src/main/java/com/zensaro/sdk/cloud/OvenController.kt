/*
 * Controls one paired oven over the shared messaging channel: it sends start and cancel messages,
 * reports ack errors back against the request that caused them, and turns incoming cook messages
 * into cook-state callbacks. Sent requests are keyed by message order until a matching ack error
 * arrives or a 10 second timer drops them. Cooking-state messages fill a session-ID-to-plan-ID
 * map, which cancelCooking needs, so a session can only be cancelled after a state message for it
 * has arrived. A connection that turns ready starts the pinger, whose reachability results set the
 * connection status. startup subscribes to all streams and syncs presets, and shutdown disposes
 * them; every client notification goes through a weakly held callback.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.DevicePairing
import com.zensaro.sdk.framework.SchedulerFactory
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.models.CookPlan
import com.zensaro.sdk.models.CookProgram
import com.zensaro.sdk.models.CookStep
import com.zensaro.sdk.models.OvenCookProgram
import com.zensaro.sdk.models.OvenTarget
import com.zensaro.sdk.models.Target
import com.zensaro.sdk.socket.Acknowledgement
import com.zensaro.sdk.socket.CancelCooking
import com.zensaro.sdk.socket.CookPlanEnded
import com.zensaro.sdk.socket.CookingState
import com.zensaro.sdk.socket.Messaging
import com.zensaro.sdk.socket.OutgoingMessage
import com.zensaro.sdk.socket.StartCooking
import com.zensaro.sdk.socket.toData
import com.zensaro.sdk.util.Logr
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

internal class OvenController(devicePairing: DevicePairing) : ApplianceController<OvenTarget> {

    private companion object {
        const val TAG = "OvenController"

        /**
         * Applied by shutdown as a plain assignment, without a connectionStatusChanged
         * notification.
         */
        val SHUTDOWN_STATUS = ApplianceController.ApplianceStatus(ApplianceController.ConnectionState.DISCONNECTED)
    }

    override var applianceStatus: ApplianceController.ApplianceStatus = ApplianceController.ApplianceStatus(ApplianceController.ConnectionState.DISCONNECTED)

    private val mMessaging: Messaging = Injections.messaging
    private val mSchedulerFactory: SchedulerFactory = Injections.schedulerFactory

    /**
     * Holds exactly one target built from the pairing ID, so the target getter below always reads
     * element 0.
     */
    override val mTargets: Set<OvenTarget> = setOf(OvenTarget(devicePairing.id))

    private val mPinger = Pinger(applianceId = devicePairing.id)
    private val mPresetsController = PresetsController(devicePairing)

    /**
     * Replaced as a whole by each bundle sync callback, so it only ever holds the latest synced
     * list.
     */
    private val mOvenCookPrograms: MutableSet<OvenCookProgram> = mutableSetOf()

    // This map keeps track of requests that have been sent but not yet confirmed with an ack response. Used so that any
    // error responses can be correlated back to the request that resulted in the error and connect the dots so that
    // this controller can notify its clients about this error. The key is the message order.
    private val mPendingRequests: MutableMap<Long, ApplianceController.Request> = hashMapOf()

    // This map keeps track of the cook programs that are running. Used so that any future requests applied to existing
    // cooks can be targeted at the right cook program. The key is the cook session ID and the value the cook plan ID.
    private val mCurrentlyCookingPrograms: MutableMap<String, Int> = hashMapOf()

    /**
     * Weak, so the controller never keeps the client alive; once the client is collected, every
     * notification is silently skipped.
     */
    private var mCallbackRef: WeakReference<ApplianceController.Callback>? = null

    /**
     * Non-null exactly while the controller is started, so startup and shutdown use it as their
     * started flag.
     */
    private var mConnectionDisposable: Disposable? = null
    private var mAckErrorResponsesDisposable: Disposable? = null
    private var mCookStatusUpdatesDisposable: Disposable? = null
    /**
     * Non-null exactly while pinging; startPinging and stopPinging use it as their guard.
     */
    private var mReachabilityDisposable: Disposable? = null
    private var mCookPlanEndedDisposable: Disposable? = null

    val target: OvenTarget get() = mTargets.elementAt(0)

    override fun startup() {
        // Makes startup idempotent: a second call returns before any stream is subscribed twice.
        val alreadyStarted = mConnectionDisposable != null
        if (alreadyStarted) {
            Logr.d(TAG, "Already started. Ignoring startup attempt.")
            return
        }

        mAckErrorResponsesDisposable = observeIncomingAckErrorResponses()
        mConnectionDisposable = observeMessagingConnectionStatus()
        mCookStatusUpdatesDisposable = observeCookStatusUpdates()
        mCookPlanEndedDisposable = observeCookEndedStatus()

        // The disk read fills the program list first and the server sync then overwrites it;
        // clients hear of a change only when the server sync reports a count above zero, and sync
        // failures are ignored.
        mPresetsController.syncBundles(
            diskReadSucceeded = {
                mOvenCookPrograms.clear()
                mOvenCookPrograms.addAll(it)

                Logr.d(TAG, "Bundle sync before: ${it.size} installed programs")
            },
            serverSyncSucceeded = { list, count ->
                mOvenCookPrograms.clear()
                mOvenCookPrograms.addAll(list)

                Logr.d(TAG, "Bundle sync after: ${list.size} installed programs")

                if (count > 0) {
                    mCallbackRef?.get()?.cookProgramsChanged()
                }
            },
            failed = NoOpBundleSyncFailed
        )
    }

    override fun shutdown() {
        // Makes shutdown idempotent and safe to call before startup.
        val alreadyShutdown = mConnectionDisposable == null
        if (alreadyShutdown) {
            Logr.d(TAG, "Already shut down. Ignoring shutdown attempt.")
            return
        }

        mAckErrorResponsesDisposable?.dispose()
        mAckErrorResponsesDisposable = null

        mConnectionDisposable?.dispose()
        mConnectionDisposable = null

        mCookStatusUpdatesDisposable?.dispose()
        mCookStatusUpdatesDisposable = null

        mCookPlanEndedDisposable?.dispose()
        mCookPlanEndedDisposable = null

        // stopPinging itself sets DISCONNECTED and notifies the client if the state changed;
        // SHUTDOWN_STATUS is then assigned directly on top of that.
        stopPinging()

        applianceStatus = SHUTDOWN_STATUS

        // Clears pending requests so a late ack error no longer matches; any timers still running
        // just remove keys that are already gone.
        mPendingRequests.clear()
    }

    override fun setCallback(callback: ApplianceController.Callback?) {
        // Passing null clears the callback.
        mCallbackRef = callback?.let { WeakReference(it) }
    }

    /**
     * Returns the request at once; success is not reported here, and failure arrives later through
     * requestFailed.
     */
    override fun startCooking(cookProgram: CookProgram, selectedDimensions: Map<String, Any>?, target: Target): ApplianceController.Request {
        val request = StartCookingRequest(cookProgram, target)
        val startCookMessage = StartCooking(cookProgram, selectedDimensions)

        createMessageDataAndSend(startCookMessage, request)

        return request
    }

    override fun cancelCooking(sessionId: String): ApplianceController.Request {
        val request = CancelCookingRequest(sessionId)

        // The plan ID is only known if a CookingState message for this session has been seen and
        // no CookPlanEnded has removed it since.
        val cookPlanId = mCurrentlyCookingPrograms[sessionId]
        if (cookPlanId != null) {
            val cancelCookMessage = CancelCooking(cookPlanId)
            createMessageDataAndSend(cancelCookMessage, request)
        } else {
            // The failure is scheduled on the UI scheduler rather than called inline, so it is
            // delivered the same way as ack-error failures.
            Completable.fromAction {
                mCallbackRef?.get()?.requestFailed(request, "No cook program currently running with session id: $sessionId")
            }.subscribeOn(Injections.schedulerFactory.uiScheduler())
                .subscribe()
        }

        return request
    }

    private fun createMessageDataAndSend(message: OutgoingMessage, request: ApplianceController.Request) {
        // Companion ID and name come from two separate reads, and either may be null.
        val companionId = Injections.deviceInfoStorage.read()?.deviceId
        val companionName = Injections.deviceInfoStorage.read()?.deviceName
        val data = message.toData(Injections.clock, target.id, companionId, companionName)
        mMessaging.send(data)

        // Keyed by the order stamped into the outgoing data, which ack errors echo back as
        // requestId.
        mPendingRequests[data.order] = request

        // Drop the pending request if no response arrives within 10 seconds.
        Completable.timer(10, TimeUnit.SECONDS, Injections.schedulerFactory.uiScheduler())
                .subscribe {
                    // This timer's subscription is not stored, so shutdown does not cancel it;
                    // removing a key that is already gone does nothing.
                    Logr.i(TAG, "disposing pending request: " + data.order)
                    mPendingRequests.remove(data.order)
                }
    }

    override fun getCookPrograms(): List<OvenCookProgram> {
        // Returns a snapshot copy, so callers cannot change the controller's set.
        return mOvenCookPrograms.toList()
    }

    private fun observeIncomingAckErrorResponses(): Disposable {
        // Only acknowledgements that pass AckErrorFilter reach the handler; other acks leave their
        // request pending until the timer drops it.
        return Injections.messaging.incomingMessagesObservable
                .ofType(Acknowledgement::class.java)
                .filter(AckErrorFilter)
                .subscribeOn(Injections.schedulerFactory.ioScheduler())
                .observeOn(Injections.schedulerFactory.uiScheduler())
                .subscribe {
                    // Whenever a valid ack error response is received for a request we previously initiated, we fetch that request from
                    // the pending requests from the map and broadcast that an error occurred.
                    val request = mPendingRequests.remove(it.requestId)
                    if (request !== null) {
                        // Because the entry is removed, each request is reported at most once; a
                        // second error with the same order is only logged.
                        mCallbackRef?.get()?.requestFailed(request, it.status.toString())
                    } else {
                        Logr.w(TAG, "Not broadcasting ack error response because no matching request was stored")
                    }
                }
    }

    private fun observeMessagingConnectionStatus(): Disposable {
        // Mapped to a ready flag and de-duplicated, so repeated statuses with the same readiness
        // neither restart nor re-stop pinging.
        return Injections.messaging.connectionStatusObservable
                .doOnNext(ConnectionStatusLogger)
                .map(MessagingReadyMapper)
                .distinctUntilChanged()
                .observeOn(mSchedulerFactory.uiScheduler())
                .subscribe { isReady ->
                    if (isReady) {
                        startPinging()
                    } else {
                        stopPinging()
                    }
                }
    }

    private fun observeCookStatusUpdates(): Disposable {
        // Every state message overwrites the session's plan ID, so the map always holds the most
        // recently reported plan for each session.
        return Injections.messaging.incomingMessagesObservable
                .ofType(CookingState::class.java)
                .subscribeOn(mSchedulerFactory.ioScheduler())
                .observeOn(mSchedulerFactory.uiScheduler())
                .subscribe {
                    // Store the id of currently running cook plans to map them to session ids.
                    mCurrentlyCookingPrograms[it.cookPlan.sessionId] = it.cookPlan.id
                    // Throws if the plan's current step ID is not among its steps, which would end
                    // this subscription.
                    val programState = getCookState(it.cookPlan)

                    mCallbackRef?.get()?.cookingStatusChanged(null, OvenCookState(
                        it.cookPlan.sessionId,
                        it.cookPlan.food.name,
                        it.cookProgress.remainingTime,
                        it.cookProgress.elapsedTime,
                        programState
                    ))
                }
    }

    private fun observeCookEndedStatus() : Disposable {
        return Injections.messaging.incomingMessagesObservable
                .ofType(CookPlanEnded::class.java)
                .subscribeOn(mSchedulerFactory.ioScheduler())
                .observeOn(mSchedulerFactory.uiScheduler())
                .subscribe {
                    // End messages carry no name or times, so those fields stay null; CANCELED
                    // maps to Canceled and any other end type maps to Complete.
                    mCallbackRef?.get()?.cookingStatusChanged( null, OvenCookState(
                            it.sessionId,
                            state = if (it.type == CookPlanEnded.Type.CANCELED)
                                ApplianceController.CookProgramState.Canceled
                            else
                                ApplianceController.CookProgramState.Complete))

                    // Removed after notifying, so a later cancelCooking for this session takes the
                    // failure path.
                    mCurrentlyCookingPrograms.remove(it.sessionId)
                }
    }

    private fun getCookState(cookPlan: CookPlan): ApplianceController.CookProgramState {
        val stepId = cookPlan.currentStepId
        // first throws NoSuchElementException when no step matches.
        val step = cookPlan.steps.first { it.id == stepId }

        // For example, a current step with COMPLETE_AND_HOLD gives CompleteAndHold,
        // COMPLETE_AND_OFF gives Complete, and any other presentation type gives InProgress.
        if (CookStep.PresentationType.COMPLETE_AND_HOLD == step.presentationType) {
            return ApplianceController.CookProgramState.OvenCookProgramState.CompleteAndHold
        } else if (CookStep.PresentationType.COMPLETE_AND_OFF == step.presentationType) {
            return ApplianceController.CookProgramState.Complete
        } else {
            return ApplianceController.CookProgramState.InProgress
        }
    }

    private fun startPinging() {
        val alreadyPinging = mReachabilityDisposable != null
        if (alreadyPinging) {
            return
        }

        mReachabilityDisposable?.dispose()

        val observable = mPinger.reachabilityObservable
                .subscribeOn(mSchedulerFactory.computationScheduler())
                .observeOn(mSchedulerFactory.uiScheduler())
                .map(ConnectionStateMapper)

        // Reachability results are mapped to connection states and passed to
        // updateConnectionState, which only acts on changes.
        mReachabilityDisposable = observable.subscribe(this::updateConnectionState)

        mPinger.startPinging()
    }

    private fun stopPinging() {
        val notPinging = mReachabilityDisposable == null
        if (notPinging) {
            return
        }

        // Stop listening for reachability updates.
        mReachabilityDisposable?.dispose()
        // Reset to null so the next ready signal can subscribe again.
        mReachabilityDisposable = null

        mPinger.stopPinging()

        // Since we have removed our reachability observer we have to make sure we manually update the status so the
        // client can keep tabs on the status.
        updateConnectionState(ApplianceController.ConnectionState.DISCONNECTED)
    }

    private fun updateConnectionState(connectionState: ApplianceController.ConnectionState) {
        val currentConnectionState = applianceStatus.connectionState
        // Equal states return early, so the client is notified only on a real transition, for
        // example CONNECTED to DISCONNECTED but not DISCONNECTED to DISCONNECTED.
        val hasStateChanged = currentConnectionState !== connectionState
        if (!hasStateChanged) {
            return
        }

        Logr.d(TAG, "Appliance connection state: $currentConnectionState -> $connectionState")

        // Only the connection state is replaced; the other fields of the status are kept by copy.
        applianceStatus = applianceStatus.copy(connectionState)
        mCallbackRef?.get()?.connectionStatusChanged()
    }

    /**
     * Name and times are null for states built from CookPlanEnded messages and set for those built
     * from CookingState messages.
     */
    private data class OvenCookState(override val sessionId: String,
                                     override val name: String? = null,
                                     override val timeRemainingMs: Int? = null,
                                     override val timeElapsedMs: Int? = null,
                                     override val state: ApplianceController.CookProgramState) : ApplianceController.CookState

    /**
     * Returned to callers and stored in the pending map so an ack error can be traced back to the
     * request it belongs to.
     */
    private data class StartCookingRequest(val cookProgram: CookProgram, val target: Target) : BaseRequest()
    private data class CancelCookingRequest(val sessionId: String) : BaseRequest()
}
