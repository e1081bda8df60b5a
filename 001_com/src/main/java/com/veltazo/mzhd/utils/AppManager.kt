/*
 * Keeps a process-wide stack of activities, pushed by addActivity and read or unwound from the top
 * by the finish and remove methods. The stack lives in the companion object beside the singleton,
 * so every AppManager instance sees the same stack. getAppManager creates both on its first call;
 * most methods dereference the stack with !! and throw if it is still null. Finishing methods call
 * Activity.finish and also drop the entry, while the removeActivity overloads only drop entries.
 */
package com.veltazo.mzhd.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import java.util.Stack

/** * 应用程序Activity管理类：用于Activity管理和应用程序退出 */
class AppManager {
    /** * 添加Activity到堆栈 */
    fun addActivity(activity: Activity?) {
        if (activityStack == null) {
            activityStack = Stack<Activity?>()
        }
        // Null entries are accepted; the lookup and finish methods skip them.
        activityStack!!.add(activity)
    }

    /** * 获取当前Activity（堆栈中最后一个压入的） */
    fun currentActivity(): Activity? {
        var activity: Activity? = null
        // lastElement throws on an empty stack and !! throws on a null one; the catch turns either
        // case into a null result.
        try {
            activity = activityStack!!.lastElement()
        } catch (e: Exception) {
        }

        return activity
    }

    /** * 获取当前Activity上一个（堆栈中倒数第二个压入的） */
    fun beforeCurrentActivity(): Activity? {
        // With exactly one entry the top itself is returned; an empty stack makes lastElement
        // throw.
        if (activityStack!!.size >= 2) {
            return activityStack!!.get(activityStack!!.size - 2)
        } else {
            return activityStack!!.lastElement()
        }
    }

    /** * 结束当前Activity（堆栈中最后一个压入的） */
    fun finishActivity() {
        finishActivity(activityStack!!.lastElement())
    }

    /** 从堆栈中移除activity * */

    fun removeActivity(activity: Activity?) {
        if (activityStack!!.contains(activity)) {
            activityStack!!.remove(activity)
        }
    }

    /** * 结束指定的Activity(重载) */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    /** * 结束指定的Activity(重载) */
    fun finishActivity(cls: Class<*>) {
        // 遍历副本，避免遍历时移除元素
        for (activity in activityStack!!.toList()) {
            // Exact class match, so subclasses of cls are not finished.
            if (activity?.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    /** * 结束所有Activity */
    fun finishAllActivity() {
        var i = 0

        // Size is read once; finish does not change the stack here, so indexes stay valid until
        // the final clear.
        val size = activityStack!!.size
        while (i < size) {
            if (activityStack!!.get(i) != null) {
                activityStack!!.get(i)!!.finish()
            }
            i++
        }
        activityStack!!.clear()
    }

    fun GetActivityStack(): Stack<Activity?>? {

        return activityStack
    }

    /** * 退出应用程序 */
    fun AppExit(context: Context) {
        try {
            finishAllActivity()
            val activityMgr = context.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager
            activityMgr.restartPackage(context.packageName)
            System.exit(0)
            android.os.Process.killProcess(android.os.Process.myPid())
        } catch (e: Exception) {
        }
    }

    /** 根据指定的 ClassName 来查找 Activity 的实例，如果没有返回 NULL */
    fun findActivity(classname: String?): Activity? {
        if (classname == null) {
            return null
        }
        for (i in activityStack!!.indices) {
            val activity = activityStack!!.get(i)
            // Compares fully qualified class names, searching from the bottom, so the oldest
            // matching instance is returned.
            if (activity != null && activity.componentName.className == classname) {
                return activity
            }
        }
        return null
    }

    /** * 输出内部visit数据 */
    fun dump(): String {
        if (activityStack == null || activityStack!!.empty()) {
            return "e mpty"
        }
        val size = activityStack!!.size
        val buf = StringBuffer()
        for (i in 0..<size) {
            val activity = activityStack!!.get(i)
            if (activity != null) {
                buf.append(activity.componentName.className)
                buf.append("      ")
            }
        }
        buf.append("size:" + activityStack!!.size)
        return buf.toString()
    }

    /** 退出以cls为起始的 * */
    fun finishToActivity(cls: Class<*>) {
        val size = activityStack!!.size
        // Pops from the top until an activity named cls.name is on top, e.g. [A,B,C] with A
        // finishes C and B and leaves A; the loop bound caps pops at the starting size.
        for (i in 0..<size) {

            val prevActivity = activityStack!!.lastElement()

            if (prevActivity != null) {
                if (prevActivity.componentName.className == cls.name) {
                    return
                } else {
                    prevActivity.finish()
                    activityStack!!.remove(prevActivity)
                }
            }
        }
    }

    /** 退出包含cls 的Activity * */

    fun finishWithActivity(cls: Class<*>) {
        val size = activityStack!!.size
        for (i in 0..<size) {

            val prevActivity = activityStack!!.lastElement()

            if (prevActivity != null) {
                prevActivity.finish()
                activityStack!!.remove(prevActivity)

                // The check runs after finishing, so the matching activity is finished too:
                // [A,B,C] with A empties the stack.
                if (prevActivity.componentName.className == cls.name) {
                    return
                }
            }
        }
    }


    /** 从栈顶移除连续的cls Activity * */
    fun removeActivity(cls: Class<*>) {

        val size = activityStack!!.size

        for (i in 0..<size) {

            val prevActivity = activityStack!!.lastElement()

            // Entries are dropped without finish; once the top no longer matches, later iterations
            // change nothing.
            if (prevActivity != null && prevActivity.componentName.className == cls.name) {
                activityStack!!.remove(prevActivity)
            }
        }
    }

    companion object {
        private var instance: AppManager? = null
        private var activityStack: Stack<Activity?>? = null
        /**
         * JvmName keeps this getter's JVM name from clashing with the getAppManager() function.
         */
        val appManager: AppManager? @JvmName("appManagerValue") get() = getAppManager()

        /** * 单一实例 */
        fun getAppManager(): AppManager? {
            // The shared stack is reset only when the singleton is first created.
            if (instance == null) {
                instance = AppManager()
                activityStack = Stack<Activity?>()
            }
            return instance
        }
    }
}
