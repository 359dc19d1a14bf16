/*
 * Stores WaypointTurnModeDTO in a Room column as the text of its constant name.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.rest.WaypointTurnModeDTO

class MissionWaypointTurnModeDTOConverter {
    @TypeConverter
    fun dtoToString(dto: WaypointTurnModeDTO?) = dto?.name

    /**
     * Matches names exactly, so null or unknown text, such as a renamed constant, reads back as
     * null.
     */
    @TypeConverter
    fun stringToDto(string: String?) = WaypointTurnModeDTO.entries.firstOrNull { it.name == string }
}
