/*
 * Maps the scheduler roles to RxJava's shared I/O and computation pools and to the Android
 * main-thread scheduler.
 */
package com.zensaro.sdk.framework

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AndroidSchedulerFactory: SchedulerFactory {
    override fun ioScheduler(): Scheduler = Schedulers.io()
    override fun uiScheduler(): Scheduler = AndroidSchedulers.mainThread()
    override fun computationScheduler(): Scheduler = Schedulers.computation()
}
