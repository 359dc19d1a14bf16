/*
 * Binds BaseConverter to a List of TaskPropertiesBlade, with TypeToken keeping the element type
 * that erasure would otherwise drop.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.TaskPropertiesBlade

class FlightTaskPropertiesBladesConverter :
    BaseConverter<List<TaskPropertiesBlade>>(object : TypeToken<List<TaskPropertiesBlade>>() {}.type)
