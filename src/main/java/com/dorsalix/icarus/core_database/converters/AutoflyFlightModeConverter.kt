/*
 * Stores AutoflyFlightMode as its enum name and parses it back with valueOf.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode

class AutoflyFlightModeConverter {
    // Unknown stored names fall back to UNKNOWN
    @TypeConverter
    fun fromStringToAutoflyFlightMode(value: String?): AutoflyFlightMode? {
        // A null column stays null; valueOf matches names exactly, so a name differing only in
        // case also becomes UNKNOWN.
        return value?.let { 
            runCatching { AutoflyFlightMode.valueOf(it) }
                .getOrDefault(AutoflyFlightMode.UNKNOWN)
        }
    }

    @TypeConverter
    fun fromAutoflyFlightModeToString(value: AutoflyFlightMode?): String? {
        return value?.name
    }
}
