/*
 * Specializes BaseConverter for FlightTaskContextProperties and supplies its Type through an
 * anonymous TypeToken subclass instance.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.FlightTaskContextProperties

class FlightTaskPropertiesConverter : BaseConverter<FlightTaskContextProperties>(object : TypeToken<FlightTaskContextProperties>() {}.type)
