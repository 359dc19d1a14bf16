/*
 * Keeps dynamic geofence settings in a state flow and decides from them whether the aircraft may
 * descend. Each setter replaces one field of the state through update. canMoveDown combines that
 * state with the altitude read from the DJI manager, and sends a descent-blocked event to the
 * events manager.
 */
package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceScope
import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceState
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import timber.log.Timber

class AutoflyDynamicGeofenceManagerImpl(
    private val djiManager: AutoflyDJIManager,
    private val eventsManager: AutoflyEventsManager
) : AutoflyDynamicGeofenceManager {

    companion object {
        private const val TAG = "DynamicGeofenceManager"

        // Constants for minHeight limitation
        private const val MIN_HEIGHT_MIN_BOUNDARY = 5.0
        private const val MIN_HEIGHT_MAX_BOUNDARY = 100.0

        // Default values
        private const val DEFAULT_MIN_HEIGHT = 20.0

        /**
         * Descent needs at least this margin above minHeight: with minHeight 20.0, an altitude of
         * 21.0 allows it and 20.5 does not.
         */
        private const val HEIGHT_THRESHOLD = 1.0
    }

    private val _stateFlow = MutableStateFlow(AutoflyDynamicGeofenceState())
    override val stateFlow: StateFlow<AutoflyDynamicGeofenceState> = _stateFlow.asStateFlow()

    /**
     * Starts true, so the very first blocked check already emits an event.
     */
    private var wasAbleToMoveDown = true

    override fun setEnabled(enabled: Boolean) {
        Timber.tag(TAG).d("Setting dynamic geofence enabled: $enabled")
        _stateFlow.update { it.copy(isEnabled = enabled) }
    }

    override fun setMinHeight(minHeight: Double) {
        Timber.tag(TAG).d("Setting dynamic geofence minHeight: $minHeight")
        // Out-of-range values are clamped rather than rejected: 2.0 becomes 5.0 and 150.0 becomes
        // 100.0.
        val coercedMinHeight = minHeight.coerceIn(MIN_HEIGHT_MIN_BOUNDARY, MIN_HEIGHT_MAX_BOUNDARY)
        _stateFlow.update { it.copy(minHeight = coercedMinHeight) }
    }

    override fun setScopes(scopes: List<AutoflyDynamicGeofenceScope>) {
        _stateFlow.update { it.copy(scopes = scopes) }
    }

    override val canMoveDown: Boolean
        get() {
            Timber.tag(TAG).d(
                "Checking canMoveDown: isEnabled=${stateFlow.value.isEnabled}, " +
                    "minHeight=${stateFlow.value.minHeight}, " +
                    "aircraftAltitude=${djiManager.aircraftLocation3D?.altitude}"
            )

            // Descent stays allowed when the feature is disabled or no aircraft location is known,
            // because a null location falls through to true.
            val altitude = if (stateFlow.value.isEnabled) {
                djiManager.aircraftLocation3D?.let {
                    val diff = it.altitude - _stateFlow.value.minHeight
                    diff >= HEIGHT_THRESHOLD
                }
            } else {
                true
            } ?: true

            if (wasAbleToMoveDown && !altitude) {
                eventsManager.provideEvent(
                    event = AutoflyEvent.GeofenceDynamicDescentBlocked(
                        minHeight = _stateFlow.value.minHeight
                    )
                )
            }

            // Storing the result keeps repeated blocked checks silent until an allowed check
            // resets it.
            wasAbleToMoveDown = altitude
            return altitude
        }
}
