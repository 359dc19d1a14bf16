/*
 * Two-value rule that GeofenceZoneModel pairs with each polygon.
 */
package com.dorsalix.icarus.core_models.local.geo

enum class GeofenceInclusionRule {

    INCLUSION,
    EXCLUSION
}
