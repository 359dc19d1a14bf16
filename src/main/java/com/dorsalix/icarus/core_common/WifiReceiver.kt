/*
 * Forwards Wi-Fi signal-strength broadcasts to the activity's updateWifiStrength. The activity is
 * held weakly, so once it is collected, broadcasts are dropped. Other actions are ignored.
 */
package com.dorsalix.icarus.core_common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import java.lang.ref.WeakReference

class WifiReceiver(
    private val activityRef: WeakReference<BaseActivity>
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val activity = activityRef.get() ?: return

        when (intent?.action) {
            WifiManager.RSSI_CHANGED_ACTION -> activity.updateWifiStrength()
        }
    }
}
