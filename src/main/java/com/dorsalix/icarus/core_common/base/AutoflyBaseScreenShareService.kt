/*
 * Base for a started, unbound screen-sharing service: each start command hands off to the
 * subclass's showNotificationAndStart, and teardown removes the foreground notification. The
 * companion holds the notification id, stop-action request code and channel strings that
 * subclasses can use.
 */
package com.dorsalix.icarus.core_common.base

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class AutoflyBaseScreenShareService : Service() {


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotificationAndStart()
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        stopSelf()
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent): Boolean {
        stopForeground(Service.STOP_FOREGROUND_DETACH)
        stopSelf()
        return true
    }

    override fun onBind(intent: Intent?): IBinder? = null

    abstract fun showNotificationAndStart()

    companion object {
        const val NOTIFICATION_ID = 1
        const val REQUEST_CODE_STOP_SHARING = 440
        const val CHANNEL_ID = "ExternalVideo"
        const val CHANNEL_NAME = "Screen sharing"
        const val CHANNEL_DESCRIPTION = "Screen sharing description"
    }
}
