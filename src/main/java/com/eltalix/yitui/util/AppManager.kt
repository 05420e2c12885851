package com.eltalix.yitui.util

import androidx.appcompat.app.AppCompatActivity

import java.util.Stack

/**
 * The stack of open activities: BaseActivity adds each in onCreate and removes it in onDestroy.
 */
class AppManager private constructor() {

    private val activityStack = Stack<AppCompatActivity>()

    fun addActivity(activity: AppCompatActivity) {
        activityStack.add(activity)
    }

    /**
     * Removes the activity from the stack (called from its onDestroy).
     */
    fun finishActivity(activity: AppCompatActivity) {
        activityStack.remove(activity)
    }

    /**
     * The activity on top of the stack, the last one created and not yet destroyed.
     */
    fun currentActivity(): AppCompatActivity {
        return activityStack.lastElement()
    }

    fun finishAllActivity() {
        for (activity in activityStack.toList()) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activityStack.clear()
    }

    companion object {
        private val manager by lazy { AppManager() }

        @JvmStatic
        fun getInstance(): AppManager = manager
    }
}
