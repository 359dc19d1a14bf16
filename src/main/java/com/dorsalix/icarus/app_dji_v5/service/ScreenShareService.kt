/*
 * Runs screen sharing as a foreground service whose notification opens MainActivity.
 * showNotificationAndStart tries to enter the foreground, then runs the callback set through
 * setServiceReadyCallback, or stops the service if that attempt fails. The callback is held in the
 * companion object, so it must be set before the start reaches showNotificationAndStart. On
 * Android 8 and later the "ExternalVideo" channel is created first.
 */
package com.dorsalix.icarus.app_dji_v5.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dorsalix.icarus.app_dji_v5.R
import com.dorsalix.icarus.app_dji_v5.ui.MainActivity
import com.dorsalix.icarus.core_common.base.AutoflyBaseScreenShareService
import timber.log.Timber

class ScreenShareService : AutoflyBaseScreenShareService() {
  override fun showNotificationAndStart() {
    if (startForegroundSafely()) {
      readyCallback?.invoke()
    } else {
      stopSelf()
    }
    // The callback is cleared on both paths, so it fires at most once and a later start cannot
    // rerun it.
    readyCallback = null
  }

  private fun startForegroundSafely(): Boolean {
    // A fixed request code with FLAG_UPDATE_CURRENT makes repeated starts reuse and update one
    // PendingIntent.
    val requestCode = 440
    val intent = Intent(applicationContext, MainActivity::class.java)
    val pendingIntent =
      PendingIntent.getActivity(
        this,
        requestCode,
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
      )

    val builder = NotificationCompat.Builder(this, "ExternalVideo")
      .setContentTitle("Screen sharing")
      .setSmallIcon(R.drawable.ic_autofly_logo)
      .setContentIntent(pendingIntent)

    // On Android 8 and later, a notification without a registered channel is not shown, so the
    // channel is created before startForeground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createNotificationChannel()
      builder.setChannelId("ExternalVideo")
    }

    return try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // On Android 10 and later, the media projection type is declared here so that screen
        // capture can run in this service.
        startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
      } else {
        startForeground(1, builder.build())
      }
      true
    } catch (e: Exception) {
      Timber.tag("ScreenShareService").e(e, "Failed to start foreground service")
      false
    }
  }

  private fun createNotificationChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationName = "Screen sharing"
      val notificationDescription = "Screen sharing description"
      val importance = NotificationManager.IMPORTANCE_DEFAULT
      val channel = NotificationChannel("ExternalVideo", notificationName, importance)
      channel.description = notificationDescription
      // Register the channel with the system. You can't change the importance
      // or other notification behaviors after this.
      val notificationManager = getSystemService(NotificationManager::class.java)
      notificationManager.createNotificationChannel(channel)
    }
  }

  companion object {
    /**
     * Holds at most one pending callback; a later set replaces an earlier one that has not yet
     * run.
     */
    private var readyCallback: (() -> Unit)? = null

    fun setServiceReadyCallback(callback: () -> Unit) {
      readyCallback = callback
    }
  }
}
