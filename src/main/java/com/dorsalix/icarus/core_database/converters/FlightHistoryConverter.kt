/*
 * Stores a list of FlightHistory as JSON; Room uses an instance handed to the database builder
 * instead of creating one.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.FlightHistory

@ProvidedTypeConverter
class FlightHistoryConverter {

    @TypeConverter
    fun dtoToString(dto: List<FlightHistory>?): String? {
        return gson.toJson(dto, type)
    }

    @TypeConverter
    fun stringToDto(string: String?): List<FlightHistory>? {
        // Malformed text makes Gson throw here, unlike CloudConfigConverter.
        return gson.fromJson(string, type)
    }

    companion object {
        private val type = object : TypeToken<List<FlightHistory>>() {}.type
    }

}
