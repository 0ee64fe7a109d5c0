/*
 * Builds and posts the app's two notifications through NotificationManagerCompat. Every post first
 * has builder create the channel, then posts under a fixed id, so a later post with the same id
 * replaces the earlier notification. The call notification's tap target is PhoneCallActivity with
 * the extras it reads (phone, type, and time while in call); the resident notification opens
 * SplashActivity.
 */
package com.jy.cailing.ldx.service

import android.app.Application
import android.app.PendingIntent
import android.content.Intent

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.phonecall.PhoneCallActivity
import com.jy.cailing.ldx.phonecall.PhoneCallService
import com.jy.cailing.ldx.ui.splash.SplashActivity

import vendor.media.core.kit.util.CallTimeFormatter

/**
 * The app's notifications, all in the "call_show" channel: the resident one posted at app start
 * (id 1, opens the launcher) and the call one (id 2, opens the call screen): type 1 incoming,
 * 2 in call with the time, 3 outgoing. Each call update replaces the previous one; the call one is
 * removed when the call ends.
 */
object FrontNotify {

    /**
     * Shared by both notifications, so both take the low importance the channel is created with.
     */
    private const val CHANNEL_ID = "call_show"
    /**
     * Each id is used both as the notification id and as the PendingIntent request code.
     */
    private const val RESIDENT_ID = 1
    private const val CALL_ID = 2

    @JvmStatic
    fun showNotification(app: Application) {
        val intent = Intent(app, SplashActivity::class.java)
        // The intent is started from an Application context, which has no task of its own, so a
        // new task is required.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val builder = builder(app)
            .setContentTitle(app.applicationInfo.loadLabel(app.packageManager))
            .setContentText("来电秀正在运行")
            .setOngoing(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    app, RESIDENT_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        NotificationManagerCompat.from(app).notify(RESIDENT_ID, builder.build())
    }

    @JvmStatic
    @JvmOverloads
    fun showNotification(app: Application, type: Int, phone: String?, seconds: Int = 0) {
        val intent = Intent(app, PhoneCallActivity::class.java)
        // SINGLE_TOP lets a call screen already on top receive the new extras instead of being
        // stacked again.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("phone", phone)
        val text: String
        // Any type other than 1 or 2, including 0, is treated as outgoing.
        when (type) {
            1 -> {
                text = "来电"
                intent.putExtra("type", PhoneCallService.CallType.CALL_IN)
            }
            2 -> {
                // A screen reopened from here keeps counting from the time shown.
                text = "通话中 ${CallTimeFormatter.format(seconds)}"
                intent.putExtra("type", PhoneCallService.CallType.CALL_ACTIVE)
                intent.putExtra("time", seconds)
            }
            else -> {
                text = "呼叫中"
                intent.putExtra("type", PhoneCallService.CallType.CALL_OUT)
            }
        }
        val builder = builder(app)
            .setContentTitle(phone ?: "")
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    app, CALL_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        NotificationManagerCompat.from(app).notify(CALL_ID, builder.build())
    }

    @JvmStatic
    fun cancelCallNotification(app: Application) {
        NotificationManagerCompat.from(app).cancel(CALL_ID)
    }

    private fun builder(app: Application): NotificationCompat.Builder {
        // Does nothing below API 26, and nothing more once the channel exists.
        NotificationManagerCompat.from(app).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("来电秀")
                .build()
        )
        return NotificationCompat.Builder(app, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
    }
}
