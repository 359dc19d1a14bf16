/*
 * Stores UserTaskStatus in a Room column as the text of its constant name.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.rest.UserTaskStatus

class UserTaskStatusConverter {
    @TypeConverter
    fun actionToString(status: UserTaskStatus?) = status?.name

    /**
     * Matches names exactly, so null or unknown text reads back as null.
     */
    @TypeConverter
    fun stringToAction(status: String?) = UserTaskStatus.entries.firstOrNull { it.name == status }
}
