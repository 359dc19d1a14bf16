/*
 * Stores an ExecuteRCLostAction as its constant name. If a constant is renamed, rows stored under
 * the old name read back as null rather than failing.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.local.mission.ExecuteRCLostAction

class MissionExecuteRCLostActionConverter {

    @TypeConverter
    fun dtoToString(dto: ExecuteRCLostAction?): String? = dto?.name

    @TypeConverter
    fun stringToDto(string: String?): ExecuteRCLostAction? =
        ExecuteRCLostAction.entries.find { it.name == string }
}
