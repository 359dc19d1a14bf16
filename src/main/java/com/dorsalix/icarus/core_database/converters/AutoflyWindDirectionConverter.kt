/*
 * Stores AutoflyWindDirection as its enum name.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.local.AutoflyWindDirection

class AutoflyWindDirectionConverter {
    @TypeConverter
    fun fromStringToAutoflyWindDirection(value: String?): AutoflyWindDirection? {
        // Unlike the flight mode converter, a name valueOf rejects reads back as null rather than
        // a fallback value.
        return value?.let { runCatching { AutoflyWindDirection.valueOf(it) }.getOrNull() }
    }

    @TypeConverter
    fun fromAutoflyWindDirectionToString(value: AutoflyWindDirection?): String? {
        return value?.name
    }
}
