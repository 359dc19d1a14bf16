/*
 * Lets Room store a MissionPolygonOverlapDTO column by giving BaseConverter the full type captured
 * by a TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.MissionPolygonOverlapDTO

class PolygonOverlapConverter : BaseConverter<MissionPolygonOverlapDTO>(object : TypeToken<MissionPolygonOverlapDTO>() {}.type)
