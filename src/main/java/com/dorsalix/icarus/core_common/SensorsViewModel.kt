/*
 * Tracks cellular and Wi-Fi signal levels while a lifecycle is started and writes them into
 * sensorsRepository as small integer levels. The owner registers lifecycleObserver: ON_START
 * builds fresh callbacks in init and registers them with the telephony and connectivity services
 * chosen by SDK level, and ON_STOP removes them. Wi-Fi levels all pass through handleWifiInfo. Its
 * inputs are the Wi-Fi network callback on API 31+, a one-off read on older versions, and
 * network-availability changes from networkConnectivityManager. isListenersRegistered is the
 * shared guard that allows only one registration at a time.
 */
package com.dorsalix.icarus.core_common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SensorsViewModel(
    private val context: Application,
    private val sensorsRepository: SensorsRepository,
    private val networkConnectivityManager: NetworkConnectivityManager
) : BaseViewModel() {

    /**
     * Set before registering and cleared on failure or stop, so a repeated ON_START without an
     * ON_STOP registers nothing twice.
     */
    private var isListenersRegistered = false
    private lateinit var connectivityListenerApi31: ConnectivityManager.NetworkCallback
    private lateinit var cellStrengthListenerApi31: TelephonyCallback
    private lateinit var cellStrengthListenerApiPre31: PhoneStateListener

    private var networkListenJob: Job? = null
    /**
     * Lazy, so every access returns the same observer instance and it can be added to and removed
     * from a lifecycle consistently.
     */
    val lifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    startListeningCellStrength()
                }
                Lifecycle.Event.ON_STOP -> {
                    stopListeningCellStrength()
                }
                else -> {}
            }
        }
    }

    /**
     * These getters query the system service on each access, and the safe cast yields null when
     * the service is missing, so the calls that use them are skipped.
     */
    private val telephonyManager get() = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    private val connectivityManager get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val wifiManager get() = context.getSystemService(Context.WIFI_SERVICE) as? WifiManager

    fun updateWifiStrength() {
        handleWifiInfo(wifiManager?.connectionInfo)
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun startListeningCellStrength() {
        // init runs inside this guard, so each start replaces the callbacks and the availability
        // job created by the previous start.
        if(!isListenersRegistered) {
            this.isListenersRegistered = true
            try {
                init()
                // Before API 31 there is no Wi-Fi network callback, so the Wi-Fi level is read
                // once here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    telephonyManager?.listen(cellStrengthListenerApiPre31, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
                    updateWifiStrength()
                } else {
                    telephonyManager?.registerTelephonyCallback(
                        context.mainExecutor,
                        cellStrengthListenerApi31
                    )

                    // Only Wi-Fi transport changes reach connectivityListenerApi31, and their
                    // capabilities carry the WifiInfo used for the level.
                    connectivityManager?.let {
                        with(it) {
                            val request = NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .build()
                            registerNetworkCallback(request, connectivityListenerApi31)
                        }
                    }
                }
            }catch (ex: Exception){
                // Resetting the flag lets the next ON_START try the whole registration again.
                this.isListenersRegistered = false
            }
        }
    }

    /**
     * Unregisters whichever listener kind the same SDK branch registered in
     * startListeningCellStrength.
     */
    private fun stopListeningCellStrength() {
        this.isListenersRegistered = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyManager?.unregisterTelephonyCallback(cellStrengthListenerApi31)
            connectivityManager?.unregisterNetworkCallback(connectivityListenerApi31)
        } else {
            telephonyManager?.listen(
                cellStrengthListenerApiPre31,
                PhoneStateListener.LISTEN_NONE
            )
        }
        // The availability job is handed to cancelCoroutine, and the reference is cleared so that
        // the next init starts a new collection.
        networkListenJob.cancelCoroutine()
        networkListenJob = null
    }

    private fun init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            cellStrengthListenerApi31 = object : TelephonyCallback(),
                TelephonyCallback.SignalStrengthsListener {
                override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                    sensorsRepository.cellSignalStrength = signalStrength.level
                }
            }

            connectivityListenerApi31 = object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    // transportInfo may be something other than WifiInfo. The safe cast turns that
                    // into null, and handleWifiInfo then does nothing.
                    networkCapabilities.transportInfo.let {
                        handleWifiInfo(it as? WifiInfo)
                    }
                }
            }
        } else {
            @Suppress("DEPRECATION")
            cellStrengthListenerApiPre31 = object : PhoneStateListener() {
                override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
                    // A null signal strength is stored as level 0.
                    sensorsRepository.cellSignalStrength = signalStrength?.level ?: 0
                }
            }
        }

        // Each availability value emitted by the flow goes to handleNetworkState. catch swallows
        // upstream errors, so a failing flow ends the collection instead of propagating.
        networkListenJob = networkConnectivityManager.isNetworkAvailableFlow
            .onEach { handleNetworkState(it) }
            .catch {}
            .launchIn(defaultCoroutineScope)
    }

    /**
     * runCatching discards any exception, and a null wifiInfo leaves the stored level unchanged.
     */
    private fun handleWifiInfo(wifiInfo: WifiInfo?) {
        runCatching {
            wifiInfo?.let {
                // On API 31+, a missing WifiManager yields null, which becomes -1. Before API 31
                // the static call maps RSSI onto 5 levels, 0 to 4.
                val slevel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    wifiManager.let {
                        val rssi = wifiInfo.rssi
                        it?.calculateSignalLevel(rssi)
                    }
                }else{
                    @Suppress("DEPRECATION")
                    WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)
                } ?: -1

                // Only levels 0..4 are written, so -1 or a larger device-specific level keeps the
                // previous value.
                if (slevel in 0..4) {
                    sensorsRepository.wifiSignalStrength = slevel
                }
            }
        }
    }

    /**
     * When the network is available, the current connection info is re-read; when it is lost, the
     * Wi-Fi level is forced to 0.
     */
    private fun handleNetworkState(isNetworkAvailable: Boolean) {
        if (isNetworkAvailable) {
            updateWifiStrength()
        } else {
            sensorsRepository.wifiSignalStrength = 0
        }
    }
}
