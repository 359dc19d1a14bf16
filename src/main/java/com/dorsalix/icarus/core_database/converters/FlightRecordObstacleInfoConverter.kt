/*
 * Specializes BaseConverter for FlightRecordObstacleInfo, with the anonymous TypeToken subclass
 * supplying the reflective Type that BaseConverter receives.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordObstacleInfo

class FlightRecordObstacleInfoConverter :
    BaseConverter<FlightRecordObstacleInfo>(object : TypeToken<FlightRecordObstacleInfo>() {}.type)
