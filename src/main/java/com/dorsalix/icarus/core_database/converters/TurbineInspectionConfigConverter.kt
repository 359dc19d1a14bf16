/*
 * Lets Room store a TurbineInspectionConfig column by giving BaseConverter the full type captured
 * by a TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig

class TurbineInspectionConfigConverter : BaseConverter<TurbineInspectionConfig>(object : TypeToken<TurbineInspectionConfig>() {}.type)
