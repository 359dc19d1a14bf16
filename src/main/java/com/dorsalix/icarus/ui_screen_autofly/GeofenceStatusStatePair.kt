/*
 * Pairs a geofencing status with a dynamic geofence state, keeping that order in the returned
 * Pair.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceState
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus

internal class GeofenceStatusStatePair {
    operator fun invoke(status: GeofencingStatus, state: AutoflyDynamicGeofenceState) = Pair(status, state)
}
