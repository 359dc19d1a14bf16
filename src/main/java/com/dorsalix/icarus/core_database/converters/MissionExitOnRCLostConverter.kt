/*
 * Stores an ExitOnRCLost as its constant name, and maps a null or unknown stored name back to null
 * through a linear search of entries.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost

class MissionExitOnRCLostConverter {

    @TypeConverter
    fun dtoToString(dto: ExitOnRCLost?): String? = dto?.name

    @TypeConverter
    fun stringToDto(string: String?): ExitOnRCLost? =
        ExitOnRCLost.entries.find { it.name == string }
}
