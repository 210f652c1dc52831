// Stand-in for rxandroid's AndroidSchedulers (an AAR that Maven cannot put on a classpath):
// mainThread() hands on to RxJava's Schedulers.from with a main-looper Handler.
package io.reactivex.android.schedulers

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

object AndroidSchedulers {
    private val MAIN_THREAD: Scheduler by lazy {
        val handler = Handler(Looper.getMainLooper())
        Schedulers.from { handler.post(it) }
    }

    @JvmStatic
    fun mainThread(): Scheduler = MAIN_THREAD
}
