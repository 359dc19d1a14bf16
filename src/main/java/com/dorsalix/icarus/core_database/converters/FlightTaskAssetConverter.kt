/*
 * Specializes BaseConverter for FlightTaskContextAsset by passing the Type captured through an
 * anonymous TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.FlightTaskContextAsset

class FlightTaskAssetConverter : BaseConverter<FlightTaskContextAsset>(object : TypeToken<FlightTaskContextAsset>() {}.type)
