/*
 * Stores a list of TemplateWaypoint in a Room column as JSON, using the shared gson instance for
 * writing and reading.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.mission.TemplateWaypoint
import java.lang.reflect.Type

class TemplateWaypointsConverter {
    @TypeConverter
    fun templateWaypointsToString(waypoints: List<TemplateWaypoint>?): String? = gson.toJson(waypoints, type)

    @TypeConverter
    fun stringToTemplateWaypoints(waypoints: String?): List<TemplateWaypoint>? = gson.fromJson(waypoints, type)

    companion object {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
        // parsed items are built as TemplateWaypoint. It is created once and reused by both
        // methods.
        private val type: Type = object : TypeToken<List<TemplateWaypoint>>() {}.type
    }
}
