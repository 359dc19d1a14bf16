package com.dorsalix.icarus.core_sdk_architecture

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Runs [onDownloadComplete] when the system DownloadManager reports a finished download. */
class DownloadReceiver(private val onDownloadComplete: () -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) onDownloadComplete()
    }
}
