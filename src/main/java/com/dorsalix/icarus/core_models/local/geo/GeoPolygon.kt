/*
 * Holds a polygon as an ordered list of 2D coordinates, compared by value as a data class.
 */
package com.dorsalix.icarus.core_models.local.geo

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

data class GeoPolygon(val points: List<AutoflyLocationCoordinate2D>)
