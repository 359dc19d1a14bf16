/*
 * Tags a Gson JsonObject with a string id and an active flag, and equality compares all three.
 */
package com.dorsalix.icarus.ui_map.models

import com.google.gson.JsonObject

data class TaskGeoJson(
    val id: String,
    val isActive: Boolean,
    val geoJson: JsonObject
) {

}
