/*
 * Binds BaseConverter to MissionConfigDTO through a Type captured by an anonymous TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.MissionConfigDTO

class MissionConfigConverter : BaseConverter<MissionConfigDTO>(object : TypeToken<MissionConfigDTO>() {}.type)
