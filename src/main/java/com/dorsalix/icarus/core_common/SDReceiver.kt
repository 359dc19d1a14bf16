/*
 * Forwards media mount and unmount broadcasts to the activity if it still exists; the weak
 * reference stops the receiver from keeping the activity alive, and other actions are ignored.
 */
package com.dorsalix.icarus.core_common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference

class SDReceiver(private val activityRef: WeakReference<BaseActivity>) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_MEDIA_MOUNTED,
            Intent.ACTION_MEDIA_UNMOUNTED -> activityRef.get()?.onSDCardMountEvent()
        }
    }
}
