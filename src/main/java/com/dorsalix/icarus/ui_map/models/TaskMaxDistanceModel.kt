/*
 * Pairs a string id with a Double distance and a center coordinate, all required.
 */
package com.dorsalix.icarus.ui_map.models

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

data class TaskMaxDistanceModel(
    val id: String,
    val distance: Double,
    val centerPoint: AutoflyLocationCoordinate2D
) {
}
