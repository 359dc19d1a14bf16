/*
 * Specializes BaseConverter for FlightLogGeofenceState by handing it the Gson Type obtained from
 * an anonymous TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.FlightLogGeofenceState

class FlightLogGeofenceStateConverter :
    BaseConverter<FlightLogGeofenceState>(object : TypeToken<FlightLogGeofenceState>() {}.type)
