/*
 * Shows status notifications for media sync, upload, download, delete and error events on the
 * "syncServiceChannel" channel. Most methods pass title and content resources, the channel and an
 * id to the imported showNotification helper. The two delete methods build a NotificationCompat
 * notification themselves and post it through the lazily fetched NotificationManager. Every method
 * targets NOTIFICATION_ID, so a new status notification takes the place of the previous one.
 */
package com.dorsalix.icarus.core_common.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.showNotification

class NotificationHelper(context: Context) : ContextWrapper(context) {
    /**
     * Fetched on first use and nullable: if the service is unavailable, the delete methods skip
     * posting without raising an error.
     */
    private val manager: NotificationManager? by lazy {
        getSystemService(NotificationManager::class.java)
    }

    companion object {
        /**
         * Public so that callers can reuse this request code for their own PendingIntent.
         */
        const val REQUEST_CODE_STOP_SCREEN_SHARE = 150

        private const val CHANNEL_NAME_SCREEN_SHARE = "Screen share"
        private const val CHANNEL_NAME_SYNC_MEDIA = "Sync media"

        private const val NOTIFICATION_ID = 20
        private const val UPLOAD_NOTIFICATION_ID = 21
        private const val SCREEN_SHARE_NOTIFICATION_ID = 22
    }

    /**
     * Creates a high-importance channel whose content stays visible on the lock screen, then
     * returns the id it was given so that a caller can pass it straight to a builder.
     */
    fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_HIGH
        )
        chan.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        val service = getSystemService(Context.NOTIFICATION_SERVICE)
        (service as? NotificationManager)?.createNotificationChannel(chan)
        return channelId
    }

    fun showDownloadCompletionNotification() {
        showNotification(
            titleResId = R.string.download_media,
            contentResId = R.string.download_complete,
            channelId = "syncServiceChannel",
            channelName = CHANNEL_NAME_SYNC_MEDIA,
            notificationId = NOTIFICATION_ID
        )
    }

    /**
     * The caller supplies the target Intent, and tapping the notification opens that activity.
     */
    fun showErrorNotification(heading: String?, content: String?, contentIntent: Intent) {
        showNotification(
            content = content,
            contentTitle = heading,
            contentIntent = PendingIntent.getActivity(
                this,
                0,
                Intent(contentIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                (PendingIntent.FLAG_ONE_SHOT
                        or PendingIntent.FLAG_IMMUTABLE)
            ),
            progressMax = 0,
            progress = 0,
            channelId = "syncServiceChannel",
            channelName = CHANNEL_NAME_SYNC_MEDIA,
            style = NotificationCompat.BigTextStyle().bigText(content),
            notificationId = NOTIFICATION_ID
        )
    }

    fun showUploadCompletionNotification() {
        showNotification(
            titleResId = R.string.notification_upload_completion_title,
            contentResId = R.string.notification_upload_completion_content,
            progressMax = 0,
            progress = 0,
            channelId = "syncServiceChannel",
            channelName = CHANNEL_NAME_SYNC_MEDIA,
            notificationId = NOTIFICATION_ID
        )
    }

    fun showAllSyncedNotification() {
        showNotification(
            titleResId = R.string.syncing_files,
            contentResId = R.string.syncing_success,
            channelId = "syncServiceChannel",
            channelName = CHANNEL_NAME_SYNC_MEDIA,
            notificationId = NOTIFICATION_ID
        )
    }

    /**
     * The success flag picks only the body text; both outcomes share the same title.
     */
    fun showDeleteNotification(success: Boolean) {
        val message = if (success) {
            getString(R.string.notification_delete_success_title)
        } else {
            getString(R.string.notification_delete_failed_title)
        }

        // This uses the channel id directly and does not create the channel here.
        val builder = NotificationCompat.Builder(this, "syncServiceChannel")
        // A max and progress of 0 with indeterminate set to false shows no progress bar.
        builder.setProgress(0, 0, false)
        builder.setContentTitle(getString(R.string.notification_delete_title))
        builder.setSmallIcon(R.drawable.ic_autofly_logo)
        builder.setContentText(message)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        // The notification closes when the user taps it.
        builder.setAutoCancel(true)
        manager?.notify(NOTIFICATION_ID, builder.build())
    }

    fun showDeleteSessionNotification(success: Boolean, session: Long) {
        val message = if (success) {
            // On success, the session value is formatted by DateUtil and inserted into the success
            // string as its argument.
            getString(
                R.string.notification_delete_session_success_title,
                DateUtil.dateFormattedPatterned(session)
            )
        } else {
            getString(R.string.notification_delete_failed_title)
        }

        val builder = NotificationCompat.Builder(this, "syncServiceChannel")
        builder.setProgress(0, 0, false)
        builder.setContentTitle(getString(R.string.notification_delete_title))
        builder.setSmallIcon(R.drawable.ic_autofly_logo)
        builder.setContentText(message)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        builder.setAutoCancel(true)

        manager?.notify(NOTIFICATION_ID, builder.build())
    }
}
