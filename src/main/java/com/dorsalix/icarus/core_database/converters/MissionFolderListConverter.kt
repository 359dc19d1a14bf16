/*
 * Stores a list of MissionFolderDTO in a Room column as JSON, using the shared gson instance in
 * both directions.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.MissionFolderDTO
import java.lang.reflect.Type

class MissionFolderListConverter {
    @TypeConverter
    fun dtoToString(dto: List<MissionFolderDTO>?): String? = gson.toJson(dto, type)

    @TypeConverter
    fun stringToDto(string: String?): List<MissionFolderDTO>? = gson.fromJson(string, type)

    companion object {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so
        // parsed items are MissionFolderDTO. It is built once and reused.
        private val type: Type = object : TypeToken<List<MissionFolderDTO>>() {}.type
    }
}
