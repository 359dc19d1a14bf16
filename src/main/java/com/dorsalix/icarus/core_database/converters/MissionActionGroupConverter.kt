/*
 * Specializes BaseConverter for MissionActionGroupDTO by passing the Type captured by an anonymous
 * TypeToken.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.MissionActionGroupDTO

class MissionActionGroupConverter :
    BaseConverter<MissionActionGroupDTO>(object : TypeToken<MissionActionGroupDTO>() {}.type)
