/*
 * Posts a single low-importance notification that opens TabMainActivity when tapped. The companion
 * lazily holds one shared instance. createNotificationForNormal caches the NotificationManager
 * from the first activity passed. It then ensures the channel exists on Android O and later, and
 * builds and posts the notification under a fixed id.
 */
package com.veltazo.mzhd.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.veltazo.mzhd.R
import com.veltazo.mzhd.ui2.TabMainActivity

class NotificationUtils {
    private var mManager: NotificationManager? = null
    private var mBuilder: NotificationCompat.Builder? = null

    /**
     * Because the id is fixed, each new notification replaces the one already shown instead of
     * stacking.
     */
    private val mNormalNotificationId = 9001
    private val mNormalChannelId: String = "qzm"
    private val mNormalChannelName: String = "熊掌乐园"

    companion object {

        var instance: NotificationUtils? = null
            @JvmName("instanceValue") get() { if (field == null) field = NotificationUtils(); return field }

        fun getInstance(): NotificationUtils? {
            if (instance == null) {
                synchronized(NotificationUtils::class.java) {
                    if (instance == null) {
                        instance = NotificationUtils()
                    }
                }
            }
            return instance
        }
    }

    fun NotificationUtils() {}

    private fun initManager(activity: Activity) {
        // Only the first call's activity supplies the manager, and later calls reuse it.
        if (mManager == null) {
            mManager =
                activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
    }

    @TargetApi(26)
    fun createNotificationForNormal(activity: Activity, title: String, content: String) {
        initManager(activity)
        //创建通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26 on. The builder below uses this channel id, so the
            // channel must exist before notify.
            val channel =
                NotificationChannel(mNormalChannelId, mNormalChannelName, NotificationManager.IMPORTANCE_LOW)
            channel.setShowBadge(false)
            mManager!!.createNotificationChannel(channel)
        }
        // Tapping opens TabMainActivity. FLAG_IMMUTABLE is required for PendingIntents on newer
        // Android versions.
        val intent = PendingIntent.getActivity(
            activity,
            0,
            Intent(activity, TabMainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        mBuilder = NotificationCompat.Builder(activity, mNormalChannelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(intent)
            .setAutoCancel(true)
        // setAutoCancel makes the posted notification dismiss itself after a tap.
        mManager!!.notify(mNormalNotificationId, mBuilder!!.build())
    }
}
