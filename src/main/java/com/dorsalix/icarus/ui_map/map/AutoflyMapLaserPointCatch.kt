package com.dorsalix.icarus.ui_map.map

import com.mapbox.geojson.Point
import kotlinx.coroutines.flow.FlowCollector

// Errors from the laser point flow are ignored.
suspend fun AutoflyMapLaserPointCatch(collector: FlowCollector<Point>, e: Throwable) {
}
