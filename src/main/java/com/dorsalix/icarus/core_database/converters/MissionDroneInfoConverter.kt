/*
 * Binds BaseConverter to DroneInfo through the Type captured by an anonymous TypeToken subclass.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.mission.DroneInfo

class MissionDroneInfoConverter : BaseConverter<DroneInfo>(object : TypeToken<DroneInfo>() {}.type)
