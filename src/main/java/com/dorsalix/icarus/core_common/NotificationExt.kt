/*
 * Builds and posts a notification from a possibly null context, and cancels one by tag and id.
 * showNotification starts from fixed defaults: app logo, default notification sound, alert-once,
 * high priority and auto-cancel unless disabled. It then adds whichever optional texts, intents,
 * style, actions and progress were passed. On Android O and later it creates the channel before
 * notifying.
 */
package com.dorsalix.icarus.core_common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.Action
import androidx.core.app.NotificationCompat.Style

/**
 * A null receiver makes this a no-op. channelId, channelName and notificationId are the only
 * required arguments.
 */
fun Context?.showNotification(
    title: String? = null,
    @StringRes titleResId: Int? = null,
    content: String? = null,
    contentTitle: String? = null,
    @StringRes contentTitleResId: Int? = null,
    @StringRes contentResId: Int? = null,
    contentIntent: PendingIntent? = null,
    deleteIntent: PendingIntent? = null,
    progress: Int? = null,
    progressMax: Int? = null,
    channelId: String,
    channelName: String,
    notificationId: Int,
    notificationTag: String? = null,
    style: Style? = null,
    importance: Int? = null,
    priority: Int? = null,
    actions: List<Action?>? = null,
    autoCancel: Boolean = true,
) {
    this?.let { context ->
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_autofly_logo)
            .setTicker(title)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_autofly_logo))
            .setPriority(priority ?: NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(autoCancel)
            .setOnlyAlertOnce(true)
            .setSound(defaultSoundUri)

        // Four arguments all set the content title and are applied in this order, so the last
        // non-null wins. For example, with title "A" and contentTitleResId set, the resource
        // string is shown. Likewise contentResId overrides content.
        title?.let(notificationBuilder::setContentTitle)
        titleResId?.let { notificationBuilder.setContentTitle(context.getString(it)) }
        content?.let(notificationBuilder::setContentText)
        contentResId?.let { notificationBuilder.setContentText(context.getString(it)) }
        contentTitle?.let(notificationBuilder::setContentTitle)
        contentTitleResId?.let { notificationBuilder.setContentTitle(context.getString(it)) }
        contentIntent?.let(notificationBuilder::setContentIntent)
        deleteIntent?.let(notificationBuilder::setDeleteIntent)
        style?.let(notificationBuilder::setStyle)
        actions?.forEach { action ->
            notificationBuilder.addAction(action)
        }
        // A determinate bar is shown only when both values are given, e.g. progress 30 of
        // progressMax 100. Either one alone is ignored.
        if (progress != null && progressMax != null) {
            notificationBuilder.setProgress(progressMax, progress, false)
        }

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.let { notificationManager ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Importance defaults to IMPORTANCE_DEFAULT. Recreating an existing channel id
                // does not change its importance, so a later importance argument has no effect on
                // that channel.
                val notificationChannel = NotificationChannel(
                    channelId,
                    channelName,
                    importance ?: NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationChannel.enableLights(true)
                notificationManager.createNotificationChannel(notificationChannel)
            }

            // The tag and id together identify the notification. cancelNotification must receive
            // the same tag, or null for untagged ones.
            if (notificationTag != null) {
                notificationManager.notify(notificationTag, notificationId, notificationBuilder.build())
            } else {
                notificationManager.notify(notificationId, notificationBuilder.build())
            }
        }
    }
}

fun Context?.cancelNotification(notificationTag: String?, notificationId: Int) {
    (this?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
        ?.cancel(notificationTag, notificationId)
}
