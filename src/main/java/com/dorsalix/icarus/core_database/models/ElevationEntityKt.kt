/*
 * Converts between cached elevation entities and ElevationResult, rebuilding the coordinate object
 * when reading.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.ElevationResult

fun ElevationEntity.asExternalModel(): ElevationResult = ElevationResult(
    coordinate = AutoflyLocationCoordinate2D(latitude = latitude, longitude = longitude),
    elevation = elevation
)
/**
 * The key comes from keyOf, so latitude 12.3456789 and longitude 45.0 give "12.34568,45.00000"; a
 * null elevation is stored as 0.0.
 */
fun ElevationResult.asEntityModel(): ElevationEntity = ElevationEntity(
    key = ElevationEntity.keyOf(coordinate.latitude, coordinate.longitude),
    latitude = coordinate.latitude,
    longitude = coordinate.longitude,
    elevation = elevation ?: 0.0
)
