/*
 * Gives BaseConverter the TypeToken-derived Type of FlightRecordRtkStatus as its only constructor
 * argument.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordRtkStatus

class FlightRecordRtkStatusConverter :
    BaseConverter<FlightRecordRtkStatus>(object : TypeToken<FlightRecordRtkStatus>() {}.type)
