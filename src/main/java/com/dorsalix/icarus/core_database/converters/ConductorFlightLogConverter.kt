/*
 * Stores ConductorFlightLog as JSON text through BaseConverter, which needs its exact Type to read
 * it back.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.flight_record.ConductorFlightLog

class ConductorFlightLogConverter : BaseConverter<ConductorFlightLog>(
    object : TypeToken<ConductorFlightLog>() {}.type
)
