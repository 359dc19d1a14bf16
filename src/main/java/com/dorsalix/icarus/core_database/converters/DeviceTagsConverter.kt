/*
 * Stores a list of DeviceTagAssignment as JSON; the TypeToken keeps the element type for reading.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.DeviceTagAssignment

class DeviceTagsConverter : BaseConverter<List<DeviceTagAssignment>>(
    object : TypeToken<List<DeviceTagAssignment>>() {}.type
)
