/*
 * Lets Room store an ObstacleData column by giving BaseConverter the full type captured by a
 * TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.flight_record.ObstacleData

class ObstacleDataConverter : BaseConverter<ObstacleData>(object: TypeToken<ObstacleData>() {}.type)
