/*
 * Stores a list of MissionActionWithParam as JSON text through the shared gson and reads it back
 * as a list.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam

class ActionConverter {

    @TypeConverter
    fun actionToString(actions: List<MissionActionWithParam>?): String? {
        // A null list is written as the JSON text null, not SQL NULL; reading that text, or a NULL
        // column, gives null again.
        return gson.toJson(
            actions, typeWrite
        )
    }

    @TypeConverter
    fun stringToAction(route: String?): List<MissionActionWithParam>? {
        return gson.fromJson(route, typeRead)
    }

    companion object {

        private val typeWrite = object : TypeToken<List<MissionActionWithParam>>() {}.type
        private val typeRead = object : TypeToken<List<MissionActionWithParam>>() {}.type

    }

}
