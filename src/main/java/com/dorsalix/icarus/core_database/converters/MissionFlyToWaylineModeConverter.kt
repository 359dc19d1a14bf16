/*
 * Stores FlyToWaylineMode in a Room column as the text of its constant name.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.local.mission.FlyToWaylineMode

class MissionFlyToWaylineModeConverter {
    @TypeConverter
    fun dtoToString(dto: FlyToWaylineMode?) = dto?.name

    /**
     * Matches names exactly, so null or unknown text, such as a renamed constant, reads back as
     * null.
     */
    @TypeConverter
    fun stringToDto(string: String?) = FlyToWaylineMode.entries.firstOrNull { it.name == string }
}
