/*
 * Shares one PublishSubject of online flags among all subscribers and reference-counts them, so
 * subclasses only supply the platform hooks and push values into publisher. Each getter call wraps
 * the same subject and counter. Flags pushed while nobody subscribes are lost, because a
 * PublishSubject keeps no history.
 */
package com.zensaro.sdk.framework

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicInteger

internal abstract class BaseNetworkStateProvider : NetworkStateProvider {

    private val subscriptionsCount = AtomicInteger()

    protected val publisher: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

    // The platform listener is registered on the first subscription and removed after the last disposal.
    final override val networkStateObservable: Observable<Boolean>
        get() = publisher.doOnSubscribe(
                Consumer<Disposable> {
                    // getAndIncrement returns the old count, so 0 here means the count just went
                    // from 0 to 1.
                    val subscribersCount = subscriptionsCount.getAndIncrement()
                    if (subscribersCount == 0) {
                        registerListener()
                    }
                })
                .doOnDispose(
                        Action {
                            // decrementAndGet returns the new count, so going from 1 to 0
                            // unregisters.
                            val subscribersCount = subscriptionsCount.decrementAndGet()
                            if (subscribersCount == 0) {
                                unregisterListener()
                            }
                        })

    protected abstract fun registerListener()

    protected abstract fun unregisterListener()
}
