/*
 * Says which kind of check a GeofencingStatus Warning or Violation refers to.
 */
package com.dorsalix.icarus.core_models.local.geo

enum class GeofenceViolationType {
    GEOFENCE_VIOLATION,
    MAX_DISTANCE_VIOLATION
}
