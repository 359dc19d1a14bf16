/*
 * Serializes an AutoflyLocationCoordinate2D to JSON text and back with the shared gson instance
 * and a Type built once in the companion.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import java.lang.reflect.Type

class LocationConverter {

    /**
     * This never returns null, because Gson writes a null coordinate as the text "null", which
     * stringToAction parses back to null.
     */
    @TypeConverter
    fun actionToString(coordinate2D: AutoflyLocationCoordinate2D?): String =
        gson.toJson(coordinate2D, type)

    @TypeConverter
    fun stringToAction(coordinate: String?): AutoflyLocationCoordinate2D? =
        gson.fromJson(coordinate, type)

    companion object {
        private val type: Type = object : TypeToken<AutoflyLocationCoordinate2D>() {}.type
    }
}
