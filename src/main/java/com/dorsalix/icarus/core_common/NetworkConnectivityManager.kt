/*
 * Tracks whether the device has a Wi-Fi, cellular or VPN network and exposes the result as a
 * StateFlow and as synchronous checks. The lifecycle observer registers the network callback on
 * ON_START and unregisters it on ON_STOP. The callback writes the flow and marks the status as
 * posted. Until a callback or refreshNetworkStatus has posted, isNetworkAvailable ignores the
 * flow's initial false and reads the active network's transports directly.
 */
package com.dorsalix.icarus.core_common

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

class NetworkConnectivityManager(private val context: Application) {
    /**
     * Becomes true once a callback or refreshNetworkStatus has written the flow, and never goes
     * back to false.
     */
    private var isNetworkStatusPosted: Boolean = false

    /**
     * Looked up from the application on every access rather than cached, and may be null, so each
     * caller guards with a safe call.
     */
    private val connectivityManager: ConnectivityManager?
        get() {
            return context.getSystemService(
                ConnectivityManager::class.java
            )
        }

    /**
     * The callback is only registered while this observer is attached to a lifecycle that reaches
     * ON_START. Being lazy, the same instance is returned every time, so it can be removed again.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    startListeningConnectivityChanges()
                }

                Lifecycle.Event.ON_STOP -> {
                    stopListeningConnectivityChanges()
                }

                else -> {
                    // Do nothing
                }
            }
        }
    }

    /**
     * The initial false is a placeholder and is only treated as real after isNetworkStatusPosted
     * is set.
     */
    private val _isNetworkAvailableFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isNetworkAvailableFlow: StateFlow<Boolean> = _isNetworkAvailableFlow.asStateFlow()

    /**
     * A network with any one of the three transports satisfies this request.
     */
    private val networkRequest: NetworkRequest = NetworkRequest.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        .build()

    /**
     * Each event overwrites the flow with the state of the network it reports. So a single onLost
     * sets false regardless of earlier onAvailable calls.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                isNetworkStatusPosted = true
                _isNetworkAvailableFlow.value = true
                Timber.tag(TAG).i("Network connection available: $network")
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                isNetworkStatusPosted = true
                _isNetworkAvailableFlow.value = false
                Timber.tag(TAG).i("Network connection lost: $network")
            }
        }

    /**
     * Before anything has posted, the answer comes from isNetworkAvailableInstant; after that it
     * is the last posted value, with no new system query.
     */
    fun isNetworkAvailable(): Boolean {
        return if (isNetworkStatusPosted) {
            isNetworkAvailableFlow.value
        } else {
            isNetworkAvailableInstant()
        }
    }

    /**
     * Reads the active network now and posts the result, as a callback would, so the next
     * isNetworkAvailable sees the current state.
     */
    fun refreshNetworkStatus() {
        _isNetworkAvailableFlow.value = isNetworkAvailableInstant()
        isNetworkStatusPosted = true
    }

    /**
     * A stricter check than the transport test: the active network must report both INTERNET and
     * VALIDATED. It returns false if the manager, active network or capabilities are missing. It
     * does not update the flow.
     */
    @Suppress("Deprecation")
    fun isNetworkAvailableNow(): Boolean {
        connectivityManager?.let { manager ->
            manager.getNetworkCapabilities(connectivityManager?.activeNetwork)?.let {
                if (it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * True when the active network carries any of Wi-Fi, VPN or cellular transport, even if it has
     * no validated internet. False when the manager or capabilities are null.
     */
    private fun isNetworkAvailableInstant(): Boolean {
        val activeNetwork: NetworkCapabilities? =
            connectivityManager?.getNetworkCapabilities(connectivityManager?.activeNetwork)
        @Suppress("Deprecation")
        return activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
            activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true ||
            activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    }

    /**
     * Any exception thrown while requesting the network is swallowed, leaving the flow unchanged.
     */
    private fun startListeningConnectivityChanges() {
        runCatching {
            connectivityManager?.requestNetwork(networkRequest, networkCallback)
        }
    }

    /**
     * Unregistering a callback that was never registered throws, for example when ON_START's
     * request failed. runCatching swallows that.
     */
    private fun stopListeningConnectivityChanges() {
        runCatching {
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        }
    }

    companion object {
        private const val TAG = "NetworkConnectivityManager"
    }
}
