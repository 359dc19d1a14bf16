/*
 * Keeps the missions screen in step with geofencing status: while the owner's lifecycle is at
 * least state, each emitted status goes to the popup, the title and whichever mission screen is
 * showing. repeatOnLifecycle cancels collection when the lifecycle drops below state and starts a
 * new collection when it returns.
 */
package com.dorsalix.icarus.ui_missions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.extensions.toStartTaskCondition
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun missionsViewInitMissionObserversGeofencingStatus(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    f: Flow<GeofencingStatus>,
    view: MissionsView,
) {
    owner.repeatOnLifecycle(state) {
        // An upstream error ends this collection quietly, so no further statuses arrive until the
        // lifecycle next re-enters state.
        f.catch {
            // errors from the flow are ignored
        }.collect { geofencingStatus ->
            view.updateGeofencePopupStatus(geofencingStatus)
            // The binding may be null when the view is gone; the first flag is false only for
            // NotPresent, the second true only for Allowed, Violation or Warning.
            view._binding?.title?.handleGeofenceState(
                geofencingStatus != GeofencingStatus.NotPresent,
                geofencingStatus is GeofencingStatus.Allowed ||
                        geofencingStatus is GeofencingStatus.Violation ||
                        geofencingStatus is GeofencingStatus.Warning
            )
            // Screen is read at each emission, so only the screen shown at that moment is
            // refreshed; other screens get just popup and title updates.
            if (view.missionUIManager.uiState.screen == MissionUIScreen.DETAILS) {
                view._binding?.missionDetailsView?.handleUIState(
                    view.missionUIManager.uiState,
                    geofencingStatus.toStartTaskCondition()
                )
            }
            if (view.missionUIManager.uiState.screen == MissionUIScreen.EXECUTING) {
                view._binding?.missionExecutingView?.setMissionStatus(
                    view.missionsViewModel.missionStatus,
                    view.missionUIManager.uiState,
                    geofencingStatus
                )
            }
        }
    }
}
