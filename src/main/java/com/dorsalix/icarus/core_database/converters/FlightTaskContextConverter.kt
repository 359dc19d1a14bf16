/*
 * Binds BaseConverter to FlightTaskContext through a Type captured by an anonymous TypeToken
 * subclass.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.FlightTaskContext

class FlightTaskContextConverter : BaseConverter<FlightTaskContext>(object : TypeToken<FlightTaskContext>() {}.type)
