/*
 * Starts user-location listening on a lifecycle's ON_CREATE and runs a background loop that
 * publishes the current location and a device GPS flag, retrying until the location publish
 * reports success. ON_DESTROY cancels that loop, stops listening and cancels the manager's scopes.
 */
package com.dorsalix.icarus.core_location

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.PermissionsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AutoflyUserLocationManager(
        private val locationProvider : AutoflyUserLocationProvider,
        private val publishUseCase: PublishUserLocationUseCase,
        private val networkConnectivityManager: NetworkConnectivityManager,
        private val permissionsManager: PermissionsManager
): BaseManager() {

    /**
     * Holds the running publish loop so a later create or destroy event can cancel it.
     */
    private var sendLocationJob :Job? = null

    val lifecycleObserver :LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when(event){
                Lifecycle.Event.ON_CREATE -> { onCreate() }
                Lifecycle.Event.ON_DESTROY -> { onDestroy() }
                else -> {}
            }
        }
    }

    private fun onCreate(){
        // Cancels any loop left from an earlier ON_CREATE, so only one loop runs at a time.
        sendLocationJob.cancelCoroutine()
        sendLocationJob = null
        locationProvider.startListeningUserLocation()
        sendLocationJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->  }) {
            // Null means not yet attempted; once a flag is true, its call is not repeated.
            var databaseLocationSent: Boolean? = null
            var databaseDeviceGpsFlagSent: Boolean? = null
            // Retry every 10 seconds until the user location has been published
            while (true) {
                if (
                    permissionsManager.locationPermissionsGranted
                    && networkConnectivityManager.isNetworkAvailable()
                    && databaseLocationSent != true
                ) databaseLocationSent = publishUseCase.sendUserCurrentLocation()
                // Example: with permission and network present on the first pass and a true
                // result, the loop ends here before the GPS flag is ever sent.
                if (databaseLocationSent == true) break
                if (networkConnectivityManager.isNetworkAvailable() && databaseDeviceGpsFlagSent != true) {
                    databaseDeviceGpsFlagSent = publishUseCase.sendDeviceGpsFlag()
                }
                delay(10_000)
            }
        }
    }

    private fun onDestroy(){
        sendLocationJob.cancelCoroutine()
        sendLocationJob = null
        // Listening stops only after the loop is cancelled, so the loop cannot publish after
        // teardown begins.
        locationProvider.stopListeningUserLocation()
        cancelScopes()
    }
}
