/*
 * Stores MissionTypeDTO in a Room column as the text of its constant name.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO

class MissionTypeConverter {
    @TypeConverter
    fun dtoToString(dto: MissionTypeDTO?) = dto?.name

    /**
     * Matches names exactly, so null or unknown text reads back as null.
     */
    @TypeConverter
    fun stringToDto(string: String?) = MissionTypeDTO.entries.firstOrNull { it.name == string }
}
