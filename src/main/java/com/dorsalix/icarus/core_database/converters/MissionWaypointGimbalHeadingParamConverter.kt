/*
 * Lets Room store a WaypointGimbalHeadingParamDTO column by giving BaseConverter the full type
 * captured by a TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.WaypointGimbalHeadingParamDTO

class MissionWaypointGimbalHeadingParamConverter : BaseConverter<WaypointGimbalHeadingParamDTO>(object : TypeToken<WaypointGimbalHeadingParamDTO>() {}.type)
