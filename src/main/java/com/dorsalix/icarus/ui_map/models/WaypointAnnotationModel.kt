/*
 * Immutable value describing one waypoint annotation on the map; unless given, its kind is NORMAL
 * and its opacity 1.0.
 */
package com.dorsalix.icarus.ui_map.models

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

data class WaypointAnnotationModel(

    val coordinate: AutoflyLocationCoordinate2D,
    val heading: Int,
    val altitude: Float,
    val indexText: String,
    val type: WaypointType = WaypointType.NORMAL,
    val opacity: Float = 1.0f

)
