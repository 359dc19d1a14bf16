package com.dorsalix.stubs.drone

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A validated internet connection, over Wi-Fi unless [wifi] is false: what the workers' network constraint asks for.
 *  The app's network callbacks hear that it is available, as a phone's do. */
fun goOnline(context: Context, wifi: Boolean = true) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            if (wifi) shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
    shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
}
