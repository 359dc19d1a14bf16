/*
 * Serializes a Mission to JSON text and back with the shared gson instance, using a Type built
 * once in the companion.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.Mission
import java.lang.reflect.Type

class MissionConverter {

    @TypeConverter
    fun missionToString(mission: Mission?): String {
        // A null Mission is written as the JSON text "null", which stringToMission turns back into
        // null.
        return gson.toJson(mission, type)
    }

    @TypeConverter
    fun stringToMission(missionString: String?): Mission? {
        return gson.fromJson(missionString, type)
    }

    companion object {
        private val type: Type = object : TypeToken<Mission>() {}.type
    }
}
