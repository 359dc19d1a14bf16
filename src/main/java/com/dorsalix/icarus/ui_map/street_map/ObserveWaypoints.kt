package com.dorsalix.icarus.ui_map.street_map

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import kotlinx.coroutines.flow.Flow

// Keeps the suggested mission start marker in sync with the emitted waypoint.
internal fun AutoflyStreetMap.observeWaypoints(
	owner: LifecycleOwner,
	flow: Flow<WaypointAnnotationModel>,
	minState: Lifecycle.State,
) {
	flow.launchAndCollectIn(owner, minState) {
		// If the marker manager is null, only this emission is skipped; collection continues with
		// the next one.
		val waypoint = singleMarkersAnnotationManager ?: return@launchAndCollectIn
		waypoint.updateSuggestedMissionStartCoordinate(it)
	}
}
