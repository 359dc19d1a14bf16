/*
 * Stores any list of strings in one Room column as a JSON array, using the shared gson instance in
 * both directions.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class StringListConverter {
    @TypeConverter
    fun missionRouteToString(route: List<String>?): String? = gson.toJson(route, type)

    @TypeConverter
    fun stringToMissionRoute(route: String?): List<String>? = gson.fromJson(route, type)

    companion object {
        // The TypeToken keeps the List<String> element type for parsing. It is built once in the
        // companion and shared.
        private val type: Type = object : TypeToken<List<String>>() {}.type
    }
}
