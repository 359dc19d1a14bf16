/*
 * Holds a 2D location, bearing and pitch; altitude defaults to 0.0 when omitted.
 */
package com.dorsalix.icarus.ui_map.street_map

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

data class StreetMapState(
	val location: AutoflyLocationCoordinate2D,
	val bearing: Double,
	val pitch: Double,
	val altitude: Double = 0.0,
)
