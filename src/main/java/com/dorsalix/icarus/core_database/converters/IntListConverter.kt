/*
 * Turns a List<Int> into JSON text and back with the shared gson instance, where the cached Type
 * makes numbers decode as Int instead of Double.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class IntListConverter {

    @TypeConverter
    fun dtoToString(dto: List<Int>): String =
        gson.toJson(dto, type)

    @TypeConverter
    fun stringToDto(string: String?): List<Int> =
        gson.fromJson(string, type)

    companion object {
        private val type: Type = object : TypeToken<List<Int>>() {}.type
    }
}
