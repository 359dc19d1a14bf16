/*
 * Stores MissionPositioningTypeDTO in a Room column as the text of its constant name.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.rest.MissionPositioningTypeDTO

class MissionPositioningTypeConverter {
    @TypeConverter
    fun dtoToString(dto: MissionPositioningTypeDTO?) = dto?.name

    /**
     * Matches names exactly, so null or unknown text, such as a renamed constant, reads back as
     * null.
     */
    @TypeConverter
    fun stringToDto(string: String?) = MissionPositioningTypeDTO.entries.firstOrNull { it.name == string }
}
