/*
 * Holds a task context's optional parts, all null by default. The geojson field stays an untyped
 * Gson JsonObject.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.JsonObject

data class FlightTaskContext(
    val mission: Mission? = null,
    val asset: FlightTaskContextAsset? = null,
    val properties: FlightTaskContextProperties? = null,
    val geojson: JsonObject? = null,
    val maxDistance: Double? = null
)
