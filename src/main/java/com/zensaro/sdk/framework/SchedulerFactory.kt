/*
 * Abstracts which RxJava schedulers run I/O, UI and computation work.
 */
package com.zensaro.sdk.framework

import io.reactivex.Scheduler

interface SchedulerFactory {
    fun ioScheduler(): Scheduler
    fun uiScheduler(): Scheduler
    fun computationScheduler(): Scheduler
}
