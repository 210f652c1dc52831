/*
 * Connect and disconnect are wrapped in Completables that are subscribed on the I/O scheduler and
 * not retained. They therefore run asynchronously and cannot be cancelled from here.
 */
package com.zensaro.sdk.framework

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.zensaro.sdk.cloud.DeviceManager
import com.zensaro.sdk.injections.Injections
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * Handles app starting and stopping events to
 * connect and disconnect messaging and
 * to update device pairings.
 */
class ProcessObserver(
        val deviceManager: DeviceManager
): LifecycleObserver {

    companion object {
        val TAG = "ProcessObserver"
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    fun enterForeground() {
        Completable.fromAction {
            Injections.messaging.connect()
        }
                .subscribeOn(Schedulers.io())
                .subscribe()

        // Runs on the event's own thread right after connect is scheduled, so it can start before
        // messaging has connected.
        deviceManager.updatePairings()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    fun enterBackground() {
        Completable.fromAction {
            Injections.messaging.disconnect()
        }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }
}
