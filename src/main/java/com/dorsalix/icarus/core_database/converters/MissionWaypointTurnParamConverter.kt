/*
 * Lets Room store a WaypointTurnParamDTO column by giving BaseConverter the full type captured by
 * a TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.WaypointTurnParamDTO

class MissionWaypointTurnParamConverter : BaseConverter<WaypointTurnParamDTO>(object : TypeToken<WaypointTurnParamDTO>() {}.type)
