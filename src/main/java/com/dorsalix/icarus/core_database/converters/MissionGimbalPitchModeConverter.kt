/*
 * Stores GimbalPitchModeDTO in a Room column as the text of its constant name.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.rest.GimbalPitchModeDTO

class MissionGimbalPitchModeConverter {
    @TypeConverter
    fun dtoToString(dto: GimbalPitchModeDTO?) = dto?.name

    /**
     * Matches names exactly, so null or unknown text, such as a renamed constant, reads back as
     * null.
     */
    @TypeConverter
    fun stringToDto(string: String?) = GimbalPitchModeDTO.entries.firstOrNull { it.name == string }
}
