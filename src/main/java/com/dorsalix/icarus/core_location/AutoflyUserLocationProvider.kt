/*
 * Tracks the device position through the platform LocationManager, listening to the GPS and
 * network providers together and exposing the better fix as a StateFlow of 2D coordinates.
 * startListeningUserLocation first seeds the flow from last known fixes and registers both
 * listeners. It then starts a 5-second ticker that retries registration for any provider not yet
 * listening, because each start call returns early once its flag is set. Each listener callback
 * stores its fix only if it passes isLocationCorrect, then reruns the selection in
 * publishLocationUpdate. stopListeningUserLocation cancels the ticker and the default scope and
 * unregisters both listeners.
 */
package com.dorsalix.icarus.core_location

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager

import androidx.core.location.LocationListenerCompat

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class AutoflyUserLocationProvider(private val context: Application): BaseManager() {
    /**
     * Handle of the 5-second retry loop; it is cancelled before each new loop is assigned, so only
     * one loop runs.
     */
    private var tickerJob: Job? = null
    /**
     * Set only after a registration succeeds, which stops each tick from registering the same
     * listener again.
     */
    private var isListeningToGPS = false
    private var isListeningToNetwork = false
    /**
     * Latest fix per provider, null until a valid fix arrives; an invalid fix resets it to null.
     */
    private var gpsLocation: Location? = null
    private var networkLocation: Location? = null
    /**
     * Resolved once on first use; it is null if the lookup throws or returns another type, and
     * every caller then does nothing.
     */
    private val locationManager: LocationManager? by lazy {
        runCatching { context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager }.getOrNull()
    }
    /**
     * Starts as null, and after that only non-null values are written, so the flow keeps the last
     * good location instead of clearing it.
     */
    private val _currentLocation: MutableStateFlow<AutoflyLocationCoordinate2D?> = MutableStateFlow(null)
    val currentLocationFlow: StateFlow<AutoflyLocationCoordinate2D?> = _currentLocation.asStateFlow()
    val currentLocation: AutoflyLocationCoordinate2D? get() = _currentLocation.value

    fun startListeningUserLocation() {
        // Seeds the flow at once so collectors need not wait for the first callback; this is
        // skipped when no valid last-known fix exists.
        lastKnownUserLocation?.let { userLocation ->
            _currentLocation.update { userLocation }
        }
        startListeningGPSLocation()
        startListeningNetworkLocation()

        stopTickerJob()
        // The catch swallows any exception, which ends the loop without error.
        tickerJob = repeatingFlow(5_000)
            .onEach {
                startListeningGPSLocation()
                startListeningNetworkLocation()
            }
            .catch {  }.launchIn(defaultCoroutineScope)
    }

    fun stopListeningUserLocation() {
        stopTickerJob()
        cancelDefaultScope()
        stopListeningGPSLocation()
        stopListeningNetworkLocation()
    }

    /**
     * Reads false when the manager is missing, the call throws or the provider is disabled.
     */
    private val hasGps: Boolean
        get() = runCatching { locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) }.getOrNull() ?: false

    private val hasNetwork: Boolean
        get() = runCatching { locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) }.getOrNull() ?: false

    private val lastKnownGPSLocation: Location?
        get() = runCatching { locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER) }.getOrNull()

    private val lastKnownNetworkLocation: Location?
        get() = runCatching { locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) }.getOrNull()

    private val lastKnownUserLocation: AutoflyLocationCoordinate2D?
        get() {
            val gpsLocation = lastKnownGPSLocation
            val networkLocation = lastKnownNetworkLocation
            val location = if (gpsLocation != null && networkLocation != null) {
                // A lower accuracy value means a tighter radius, so GPS at 8 m beats network at 20
                // m; on a tie GPS wins.
                if (gpsLocation.accuracy <= networkLocation.accuracy) gpsLocation else networkLocation
            } else gpsLocation ?: networkLocation
            // If the chosen fix fails isLocationCorrect, the result is null rather than the other
            // provider's fix.
            return location.asAutoflyLocation2D().takeIf { it.isLocationCorrect() }
        }

    /**
     * Runs for each GPS fix; an invalid one clears gpsLocation, so selection falls back to network
     * until a good GPS fix returns.
     */
    private val gpsLocationListener: LocationListener = LocationListenerCompat { location ->
        gpsLocation = location.takeIf { it.isLocationCorrect() }
        publishLocationUpdate()
    }

    private val networkLocationListener: LocationListener = LocationListenerCompat { location ->
        networkLocation = location.takeIf { it.isLocationCorrect() }
        publishLocationUpdate()
    }

    private fun startListeningGPSLocation() {
        if (isListeningToGPS) return
        // A disabled provider is never registered and is retried on a later tick; if the request
        // throws, for example for a missing permission, the flag stays false. Updates come at most
        // every 10 s, with no minimum distance.
        isListeningToGPS = hasGps && runCatching {
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                10000L,
                0f,
                gpsLocationListener
            )
            true
        }.getOrDefault(false)
    }

    private fun startListeningNetworkLocation() {
        if (isListeningToNetwork) return
        // Same rule as GPS, with updates at most every 5 s.
        isListeningToNetwork = hasNetwork && runCatching {
            locationManager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                5000L,
                0f,
                networkLocationListener
            )
            true
        }.getOrDefault(false)
    }

    private fun stopListeningGPSLocation() {
        // Clearing the flag lets the next start register again.
        isListeningToGPS = false
        locationManager?.removeUpdates(gpsLocationListener)
    }

    private fun stopListeningNetworkLocation() {
        isListeningToNetwork = false
        isListeningToGPS = false
        locationManager?.removeUpdates(networkLocationListener)
    }

    private fun publishLocationUpdate() {
        val gpsLocation = gpsLocation
        val networkLocation = networkLocation
        // When both fixes exist, the more accurate wins without a second validity check, because
        // the listeners store only fixes that passed isLocationCorrect.
        val currentLocation = if (gpsLocation != null && networkLocation != null) {
            if (gpsLocation.accuracy <= networkLocation.accuracy) gpsLocation else networkLocation
        } else if (gpsLocation != null && gpsLocation.isLocationCorrect()) {
            gpsLocation
        } else if (
            networkLocation != null &&
            networkLocation.isLocationCorrect()
        ) {
            networkLocation
        } else null
        // Nothing is emitted when neither fix is usable, so collectors keep the previous location.
        currentLocation?.let { location -> _currentLocation.update { location.asAutoflyLocation2D() } }
    }

    private fun stopTickerJob() {
        tickerJob.cancelCoroutine()
        tickerJob = null
    }
}
