/*
 * Stores an ActionTriggerTypeDTO as its constant name. On reading, a null or unrecognised name
 * yields null instead of throwing as valueOf would.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.rest.ActionTriggerTypeDTO

class MissionActionTriggerTypeConverter {

    @TypeConverter
    fun dtoToString(dto: ActionTriggerTypeDTO?): String? =
        dto?.name

    @TypeConverter
    fun stringToDto(string: String?): ActionTriggerTypeDTO? =
        ActionTriggerTypeDTO.entries.find { it.name == string }
}
