/*
 * Holds a lightweight, fully nullable mission summary and derives its route start coordinate only
 * when both latitude and longitude are present.
 */
package com.dorsalix.icarus.core_models.local.mission.db_models

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO

data class MissionLite(
    val id: String? = null,
    val name: String? = null,
    val type: MissionTypeDTO? = null,
    val updatedAt: Double? = null,
    val routeStartLat: Double? = null,
    val routeStartLng: Double? = null,
    val routeSize: Int? = null,
    val distance: Double? = null,
    val duration: Int? = null,
    val thumbnailUrl: String?= null
) {
    val startRouteLocation: AutoflyLocationCoordinate2D?
        get() {
            // Both fields are vals, so the null checks smart-cast them to Double; a lone value,
            // such as latitude 45.0 with longitude null, yields null rather than a partial
            // coordinate.
            return if (routeStartLat != null && routeStartLng != null) {
                AutoflyLocationCoordinate2D(
                    latitude = routeStartLat,
                    longitude = routeStartLng
                )
            } else {
                null
            }
        }
}
