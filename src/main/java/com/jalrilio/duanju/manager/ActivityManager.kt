/*
 * Tracks every created activity, in creation order, through lifecycle callbacks that init
 * registers, plus the one resumed last. Activities leave the list when destroyed. currentActivity
 * is therefore null once the last resumed activity is gone, and the finish methods reach only live
 * activities.
 */
package com.jalrilio.duanju.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps the live activities (oldest first) and the one on top. */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }

    private var application: Application? = null
    private val activities = ArrayList<Activity>()
    private var resumed: Activity? = null

    /** The activity resumed last, while it is still alive. */
    val currentActivity: Activity?
        get() = resumed?.takeIf { it in activities }

    fun init(application: Application) {
        // Unregisters from any earlier application first, so a second init neither doubles the
        // callbacks nor keeps old activities.
        this.application?.unregisterActivityLifecycleCallbacks(this)
        this.application = application
        activities.clear()
        resumed = null
        application.registerActivityLifecycleCallbacks(this)
    }

    fun finishAllActivities() {
        // Loops over a copy, so callbacks that change the list during finishing cannot break the
        // iteration.
        for (activity in ArrayList(activities)) {
            if (!activity.isFinishing) activity.finish()
        }
    }

    fun finishActivity(clazz: Class<out Activity>) {
        for (activity in ArrayList(activities)) {
            // Matches the exact class only, so subclasses of clazz are left running.
            if (activity.javaClass == clazz && !activity.isFinishing) activity.finish()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Removing before adding keeps each activity in the list once, at the end.
        activities.remove(activity)
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        // Clears resumed only if it is this activity, so a newer resumed activity is kept.
        if (resumed === activity) resumed = null
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
