/*
 * Dynamic geofence settings: an optional minimum height and scopes, which default to an empty
 * list.
 */
package com.dorsalix.icarus.core_models.rest

import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceScope

data class DynamicGeofenceConfig(
    val minHeight: Double? = null,
    val scopes: List<AutoflyDynamicGeofenceScope> = emptyList(),
)
