/*
 * Process-wide registry of open activities, reached through one eagerly created instance;
 * activities add and remove themselves, and exit() closes them all.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.app.Activity
import java.util.Stack

/**
 * Stack of the open activities; exit() finishes all of them.
 */
class ActivityManager private constructor() {
    private val activities = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun exit() {
        // Iterates a copy so that the stack can change while the activities finish.
        ArrayList(activities).forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
