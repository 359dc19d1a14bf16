/*
 * Stores a FinishAction as its constant name, and reads back null for null text or for any name
 * that no longer matches a constant.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.local.mission.FinishAction

class MissionFinishActionConverter {

    @TypeConverter
    fun dtoToString(dto: FinishAction?): String? = dto?.name

    @TypeConverter
    fun stringToDto(string: String?): FinishAction? =
        FinishAction.entries.find { it.name == string }
}
