package com.dorsalix.icarus.core_models.local.dynamic_geofence

/**
 * Defines the operational scope for dynamic geofencing.
 */
enum class AutoflyDynamicGeofenceScope {
    /**
     * Applies geofence restrictions to IoT-controlled operations.
     */
    IOT,

    /**
     * Applies geofence restrictions to mission-based flight operations.
     */
    MISSION,

    /**
     * Applies geofence restrictions to manual flight operations.
     */
    MANUAL,

    /**
     * Applies geofence restrictions to all flight operation types.
     */
    ALL
}
