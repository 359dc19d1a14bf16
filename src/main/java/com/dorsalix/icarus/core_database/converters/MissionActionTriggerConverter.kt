/*
 * Specializes BaseConverter for ActionTriggerDTO through the Type of an anonymous TypeToken
 * subclass.
 */
package com.dorsalix.icarus.core_database.converters

import com.google.gson.reflect.TypeToken
import com.dorsalix.icarus.core_models.rest.ActionTriggerDTO

class MissionActionTriggerConverter :
    BaseConverter<ActionTriggerDTO>(object : TypeToken<ActionTriggerDTO>() {}.type)
