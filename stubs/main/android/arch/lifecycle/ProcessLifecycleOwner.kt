// Stand-in for android.arch.lifecycle:extensions' ProcessLifecycleOwner (not on Maven Central):
// the process is started while one of the application's activities is started. Observers'
// @OnLifecycleEvent methods are called through android.arch.lifecycle:common.
package android.arch.lifecycle

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.os.Bundle

class ProcessLifecycleOwner private constructor() : LifecycleOwner {

    companion object {
        private val INSTANCE = ProcessLifecycleOwner()

        @JvmStatic
        fun get(): ProcessLifecycleOwner = INSTANCE.also { it.attach(ActivityThread.currentApplication()) }
    }

    private val registry = ProcessLifecycle(this)
    private var application: Application? = null
    private var startedActivities = 0

    override fun getLifecycle(): Lifecycle = registry

    private fun attach(app: Application?) {
        if (app == null || app === application) return
        application = app
        startedActivities = 0
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (application === app && startedActivities++ == 0) registry.moveTo(Lifecycle.Event.ON_START)
            }

            override fun onActivityStopped(activity: Activity) {
                // ON_STOP goes out here at once; the library sends it after a short delay, and
                // also sends ON_RESUME and ON_PAUSE, which this stub never does.
                if (application === app && --startedActivities == 0) registry.moveTo(Lifecycle.Event.ON_STOP)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** The process's lifecycle: CREATED, or STARTED while an activity is started. */
    private class ProcessLifecycle(private val owner: LifecycleOwner) : Lifecycle() {
        private val observers = linkedMapOf<LifecycleObserver, GenericLifecycleObserver>()
        private var state = State.CREATED

        override fun addObserver(observer: LifecycleObserver) {
            val callback = Lifecycling.getCallback(observer)
            observers[observer] = callback
            // Only ON_START is replayed to a new observer; the library's registry brings it
            // through every event up to the current state, ON_CREATE included.
            if (state.isAtLeast(State.STARTED)) callback.onStateChanged(owner, Event.ON_START)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        override fun getCurrentState(): State = state

        fun moveTo(event: Event) {
            state = if (event == Event.ON_START) State.STARTED else State.CREATED
            observers.values.toList().forEach { it.onStateChanged(owner, event) }
        }
    }
}
