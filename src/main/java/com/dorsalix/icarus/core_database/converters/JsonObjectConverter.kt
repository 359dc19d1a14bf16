/*
 * Stores a Gson JsonObject as its compact toString text and parses it back, passing null through
 * unchanged in both directions.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.JsonObject

class JsonObjectConverter {

    @TypeConverter
    fun dtoToString(dto: JsonObject?): String? = dto?.toString()

    @TypeConverter
    fun stringToDto(string: String?): JsonObject? =
        gson.fromJson(string, JsonObject::class.java)
}
