/*
 * Pairs a string id with a list of Point values, both required.
 */
package com.dorsalix.icarus.ui_map.models

import com.mapbox.geojson.Point

data class TaskAssetPointsModel(val id: String, val featureCollection: List<Point>)
