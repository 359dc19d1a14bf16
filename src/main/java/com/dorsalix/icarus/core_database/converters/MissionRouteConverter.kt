/*
 * Stores a mission route, a list of MissionPoint, in a Room column as JSON, using the shared gson
 * instance in both directions.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.MissionPoint
import java.lang.reflect.Type

class MissionRouteConverter {
    @TypeConverter
    fun missionRouteToString(route: List<MissionPoint>?): String? = gson.toJson(route, type)

    @TypeConverter
    fun stringToMissionRoute(route: String?): List<MissionPoint>? = gson.fromJson(route, type)

    companion object {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
        // parsed items are MissionPoint. It is built once and reused.
        private val type: Type = object : TypeToken<List<MissionPoint>>() {}.type
    }
}
