/*
 * Immutable geofence settings that default to disabled, a minimum height of 20.0, no maximum
 * height and only the IOT scope.
 */
package com.dorsalix.icarus.core_models.local.dynamic_geofence

data class AutoflyDynamicGeofenceState(
    val isEnabled: Boolean = false,
    val minHeight: Double = 20.0,
    val maxHeight: Double? = null,
    val scopes: List<AutoflyDynamicGeofenceScope> = listOf(AutoflyDynamicGeofenceScope.IOT)
)
