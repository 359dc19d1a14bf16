package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceState
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import kotlinx.coroutines.flow.FlowCollector

// Errors from the geofence status flow are swallowed.
internal fun FlowCollector<Pair<GeofencingStatus, AutoflyDynamicGeofenceState>>.handleGeofenceStatusError(
    cause: Throwable
) {
}
