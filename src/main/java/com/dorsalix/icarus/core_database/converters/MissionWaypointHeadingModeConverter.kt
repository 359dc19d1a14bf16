/*
 * Stores WaypointHeadingModeDTO in a Room column as the text of its constant name.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.rest.WaypointHeadingModeDTO

class MissionWaypointHeadingModeConverter {
    @TypeConverter
    fun dtoToString(dto: WaypointHeadingModeDTO?) = dto?.name

    /**
     * Matches names exactly, so null or unknown text, such as a renamed constant, reads back as
     * null.
     */
    @TypeConverter
    fun stringToDto(string: String?) = WaypointHeadingModeDTO.entries.firstOrNull { it.name == string }
}
