/*
 * Tracks whether one appliance answers pings. startPinging sends a Ping on a fixed interval and
 * waits for a SUCCESS or CLEANING Acknowledgement carrying the same request id, turning each ping
 * into REACHABLE or UNREACHABLE. Those results are throttled and then delivered on the UI
 * scheduler to updateReachability, which stores the state and publishes only changes.
 * mCurrentReachability also serves as the running flag: OFFLINE means stopped, so a repeated start
 * or stop call is ignored.
 */
package com.zensaro.sdk.cloud

import com.zensaro.sdk.cloud.Pinger.Reachability.CONNECTING
import com.zensaro.sdk.cloud.Pinger.Reachability.OFFLINE
import com.zensaro.sdk.cloud.Pinger.Reachability.REACHABLE
import com.zensaro.sdk.cloud.Pinger.Reachability.UNREACHABLE
import com.zensaro.sdk.framework.Clock
import com.zensaro.sdk.framework.SchedulerFactory
import com.zensaro.sdk.injections.Injections
import com.zensaro.sdk.models.DeviceInfo
import com.zensaro.sdk.socket.Acknowledgement
import com.zensaro.sdk.socket.Acknowledgement.Status.CLEANING
import com.zensaro.sdk.socket.Acknowledgement.Status.SUCCESS
import com.zensaro.sdk.socket.IncomingMessage
import com.zensaro.sdk.socket.MessageData
import com.zensaro.sdk.socket.Ping
import com.zensaro.sdk.socket.toData
import com.zensaro.sdk.util.Logr

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

/**
 * Periodically pings an appliance and tracks whether it answers.
 */
class Pinger(
		private val clock: Clock = Injections.clock,
		private val schedulerFactory: SchedulerFactory = Injections.schedulerFactory,
		private val incomingMessagesObservable: Observable<IncomingMessage> = Injections.messaging.incomingMessagesObservable,
		private val sendMessage: (MessageData) -> Unit = Injections.messaging::send,
		private val getCompanion: () -> DeviceInfo = Injections.registrationManager::getDeviceInfo,
		private val applianceId: String,
) {

	companion object {
		private const val TAG = "Pinger"
		private const val INITIAL_DELAY = 0L // wait 0 seconds before sending first ping
		private const val PING_INTERVAL = 7L // continue pinging every 7 seconds
		private const val PONG_TIMEOUT = 7L // wait 7 seconds for pong response
		private const val DEBOUNCE_TIMEOUT = 10L // emit at most one reachability result every 10 seconds
	}

	/**
	 * A BehaviorSubject replays the latest change to late subscribers; it stays empty until the
	 * first startPinging emits CONNECTING.
	 */
	val reachabilityObservable: BehaviorSubject<Reachability> = BehaviorSubject.create<Reachability>()
	private var mCurrentReachability: Reachability = OFFLINE
	private var mPingingDisposable: Disposable? = null

	enum class Reachability { OFFLINE, CONNECTING, REACHABLE, UNREACHABLE }

	fun reachability(): Reachability {
		return mCurrentReachability
	}

	fun startPinging() {
		if (mCurrentReachability != OFFLINE) {
			Logr.w(TAG, "Already pinging. Ignoring request to start.")
			return
		}
		// Leaving OFFLINE here, before subscribing, makes a second start call return early even
		// before any pong result arrives.
		updateReachability(CONNECTING)

		// If no matching acknowledgement arrives within PONG_TIMEOUT, the timeout error is turned
		// into UNREACHABLE. firstElement keeps only the first match, so duplicate acknowledgements
		// count once.
		val createPongMaybe: (pingId: Long) -> Maybe<Reachability> = { pingId ->
			incomingMessagesObservable
					.ofType(Acknowledgement::class.java)
					.filter { it.requestId == pingId }
					.filter { it.status == SUCCESS || it.status == CLEANING }
					.timeout(PONG_TIMEOUT, TimeUnit.SECONDS, schedulerFactory.computationScheduler())
					.map {
						Logr.d(TAG, "Pong #${it.requestId} <- Appliance[$applianceId]")
						REACHABLE
					}
					.firstElement()
					.onErrorReturn {
						Logr.w(TAG, "Pong timeout #$pingId <- Appliance[$applianceId]")
						UNREACHABLE
					}
		}

		// throttleFirst drops results that land inside the 10-second window. With pings at 0, 7
		// and 14 s and fast pongs, the result at about 0 s passes, the one at 7 s is dropped, and
		// the one at 14 s passes.
		val observable = Observable
				.interval(INITIAL_DELAY, PING_INTERVAL, TimeUnit.SECONDS, schedulerFactory.computationScheduler())
				.map { clock.nextMessageOrder }
				.doOnNext { pingId ->
					Logr.v(TAG, "Ping #$pingId -> Appliance[$applianceId]")
					val companion = getCompanion()
					val messageData: MessageData = Ping(pingId).toData(clock, applianceId, companion.deviceId,
							companion.deviceName)
					sendMessage(messageData)
				}
				.flatMapMaybe { createPongMaybe(it) }
				.throttleFirst(DEBOUNCE_TIMEOUT, TimeUnit.SECONDS, schedulerFactory.computationScheduler())
				.subscribeOn(schedulerFactory.ioScheduler())
				.observeOn(schedulerFactory.uiScheduler())

		mPingingDisposable = observable.subscribe(this::updateReachability)
	}

	fun stopPinging() {
		if (mCurrentReachability == OFFLINE) {
			Logr.w(TAG, "Already stopped pinging. Ignoring request to stop.")
			return
		}
		// Setting OFFLINE before disposing lets startPinging run again afterwards, and the change
		// is still emitted to subscribers.
		updateReachability(OFFLINE)
		mPingingDisposable?.dispose()
		mPingingDisposable = null
	}

	private fun updateReachability(newValue: Reachability) {
		// Repeated results, such as successive REACHABLE values, are neither logged nor emitted.
		if (mCurrentReachability == newValue) {
			return
		}
		Logr.d(TAG, "Appliance[$applianceId] reachability: $mCurrentReachability -> $newValue")
		mCurrentReachability = newValue
		reachabilityObservable.onNext(newValue)
	}
}
