/*
 * Converts any T to and from JSON text with the shared gson, using the Type each subclass passes
 * in.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import java.lang.reflect.Type

open class BaseConverter<T>(val type: Type) {

    @TypeConverter
    fun dtoToString(dto: T? = null): String? {
        return gson.toJson(dto, type)
    }


    @TypeConverter
    fun stringToDto(string: String?): T {
        return gson.fromJson(string, type)
    }

}
