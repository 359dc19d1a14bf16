/*
 * Turns a List<Float> into JSON text and back with the shared gson instance, using one cached Type
 * so that elements decode as Float rather than Gson's default Double.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class FloatListConverter {

    @TypeConverter
    fun dtoToString(dto: List<Float>): String =
        gson.toJson(dto, type)

    @TypeConverter
    fun stringToDto(string: String?): List<Float> =
        gson.fromJson(string, type)

    companion object {
        private val type: Type = object : TypeToken<List<Float>>() {}.type
    }
}
