package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.ui_map.models.FlightPathAnnotationModel
import com.dorsalix.icarus.ui_map.models.FlightPathHistoryAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

// Collectors used by the street map observers; each one collects its flow while the
// owner's lifecycle is at least in the given state, and errors from the flow are ignored.

internal suspend fun AutoflyStreetMap.collectStreetMapState(
    scaffoldLifecycle: LifecycleOwner,
    tickLifecycleState: Lifecycle.State,
    mapState: Flow<StreetMapState>
) {
    // repeatOnLifecycle suspends the caller until the owner is destroyed, cancelling collection
    // whenever the lifecycle falls below the state and restarting it on return.
    scaffoldLifecycle.repeatOnLifecycle(tickLifecycleState) {
        // After a swallowed error the collection ends, so no further states arrive until the
        // lifecycle leaves and re-enters the state.
        mapState.catch {}.collect { state ->
            setMapStateWithFreeCamera(state)
        }
    }
}

internal suspend fun AutoflyStreetMap.collectFlightPathAnnotations(
    scaffoldLifecycle: LifecycleOwner,
    tickLifecycleState: Lifecycle.State,
    annotations: Flow<FlightPathAnnotationModel>
) {
    scaffoldLifecycle.repeatOnLifecycle(tickLifecycleState) {
        // Values collected while flightPathAnnotationManager is null are dropped, not queued.
        annotations.catch {

        }.collect { flightPathAnnotations ->
            flightPathAnnotationManager?.updateFlightPathMarkers(flightPathAnnotations)
        }
    }
}

internal suspend fun AutoflyStreetMap.collectFlightPathHistory(
    scaffoldLifecycle: LifecycleOwner,
    tickLifecycleState: Lifecycle.State,
    history: Flow<FlightPathHistoryAnnotationModel>
) {
    scaffoldLifecycle.repeatOnLifecycle(tickLifecycleState) {
        history.catch {

        }.collect { flightPathHistory ->
            flightPathAnnotationManager?.updateHistory(flightPathHistory)
        }
    }
}
