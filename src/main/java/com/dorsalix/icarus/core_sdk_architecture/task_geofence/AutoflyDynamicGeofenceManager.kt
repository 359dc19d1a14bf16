package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceScope
import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceState

import kotlinx.coroutines.flow.StateFlow

interface AutoflyDynamicGeofenceManager {
    /**
     * Each setter replaces one field of this state. minHeight is clamped to [5.0, 100.0].
     */
    val stateFlow: StateFlow<AutoflyDynamicGeofenceState>
    /**
     * True when descent is allowed. A read can raise a blocked-descent event, so avoid extra
     * reads.
     */
    val canMoveDown: Boolean

    /**
     * Sets the enabled state for the dynamic geofence feature.
     * @param enabled true to enable, false to disable
     */
    fun setEnabled(enabled: Boolean)

    /**
     * Sets the minimum allowed height for the dynamic geofence.
     * @param minHeight minimum height in the range [5.0, 100.0]
     */
    fun setMinHeight(minHeight: Double)

    /**
     * Sets the list of geofence scopes used by the dynamic geofence feature.
     * @param scopes The list of geofence scopes to apply
     */
    fun setScopes(scopes: List<AutoflyDynamicGeofenceScope>)
}
