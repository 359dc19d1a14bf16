/*
 * One default Gson shared by ActionConverter, BaseConverter and FlightHistoryConverter.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.Gson

val gson = Gson()
