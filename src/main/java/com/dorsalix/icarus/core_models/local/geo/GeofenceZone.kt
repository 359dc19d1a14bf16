/*
 * Three zone kinds, one of which is tagged onto each GeofenceZoneModel.
 */
package com.dorsalix.icarus.core_models.local.geo

enum class GeofenceZone {
    OPERATIONAL,
    CONTINGENCY,
    TERMINATION
}
