/*
 * Binds BaseConverter to a List of MissionActionGroupDTO, with TypeToken keeping the element type
 * past erasure.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.MissionActionGroupDTO

class MissionActionGroupListConverter :
    BaseConverter<List<MissionActionGroupDTO>>(object : TypeToken<List<MissionActionGroupDTO>>() {}.type)
