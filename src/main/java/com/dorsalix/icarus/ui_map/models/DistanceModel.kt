/*
 * Pairs a coordinate with a distance value, its formatted text and an opacity that defaults to
 * 1.0.
 */
package com.dorsalix.icarus.ui_map.models

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

data class DistanceModel(
    val coordinate: AutoflyLocationCoordinate2D,
    val distance: Float,
    val distanceFormatted: String,
    val opacity: Float = 1.0f
)
