/*
 * Gson adapter that writes a mission action as an object holding the enum name and a param string,
 * and reads such objects back into MissionActionWithParam.
 */
package com.dorsalix.icarus.core_network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam

class MissionActionsAdapter : TypeAdapter<MissionActionWithParam>() {
    override fun write(out: JsonWriter, value: MissionActionWithParam?) {
        // A null value or a null action is written as JSON null; otherwise param is written
        // through toString.
        if (value?.action?.name != null) {
            out.beginObject()
            out.name("action")
            out.value(value.action?.name)
            out.name("param")
            out.value(value.param?.toString())
            out.endObject()
        } else {
            out.nullValue()
        }
    }

    override fun read(reader: JsonReader): MissionActionWithParam? {
        reader.beginObject()
        var actionName: String? = null
        var actionParams: String? = null
        var fieldName: String? = null
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NAME) {
                fieldName = reader.nextName()
            }
            if ("action" == fieldName) {
                // The action value must be a JSON string; a JSON null here makes nextString throw.
                actionName = reader.nextString()
            } else if ("param" == fieldName) {
                actionParams = if (reader.peek() == JsonToken.NULL) { reader.nextNull(); null } else reader.nextString()
            } else {
                // Unknown fields are skipped so the reader keeps advancing
                reader.skipValue()
            }
        }
        reader.endObject()
        return try {
            // Because the name is checked against Action.entries first, an unknown action such as
            // {"action":"FOO"} yields null instead of a valueOf exception, and its param is
            // dropped with it.
            if (actionName != null && Action.entries.map { it.name }.contains(actionName))
                MissionActionWithParam(Action.valueOf(actionName), actionParams) else null
        } catch (e: Exception) {
            null
        }
    }
}
