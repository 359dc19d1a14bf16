/*
 * Lets Room store a MissionPolygonDTO column by giving BaseConverter the full type captured by a
 * TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.MissionPolygonDTO

class MissionPolygonConverter : BaseConverter<MissionPolygonDTO>(object : TypeToken<MissionPolygonDTO>() {}.type)
