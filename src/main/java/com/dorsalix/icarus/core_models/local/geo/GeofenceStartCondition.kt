/*
 * ALLOWED plus four blocking reasons, carried by GeofencingStatus.NotActive as its startCondition.
 */
package com.dorsalix.icarus.core_models.local.geo

enum class GeofenceStartCondition {
    ALLOWED,

    HOME_POINT_OUTSIDE_GEOFENCE,
    HOME_POINT_UNKNOWN,

    DRONE_OUTSIDE_GEOFENCE,
    DRONE_LOCATION_UNKNOWN
}
