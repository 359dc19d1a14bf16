/*
 * Lets Room store a WaypointHeadingParamDTO column by giving BaseConverter the full type captured
 * by a TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.WaypointHeadingParamDTO

class MissionWaypointHeadingParamConverter : BaseConverter<WaypointHeadingParamDTO>(object : TypeToken<WaypointHeadingParamDTO>() {}.type)
