/*
 * Converts flight-log Action values to and from JSON text, writing a "type" key plus each
 * subtype's fields, and reads them back by matching that key by hand. The two methods must agree
 * on key names and type strings, so a field added on one side needs the same key on the other, or
 * it is lost on the round trip.
 */
package com.dorsalix.icarus.core_database.converters

import androidx.room.TypeConverter
import com.google.gson.JsonObject
import com.dorsalix.icarus.core_models.local.flight_record.Action
import com.dorsalix.icarus.core_models.local.flight_record.ActionType

class FlightLogActionConverter {

    // Missing or unknown types and malformed JSON map to null
    @TypeConverter
    fun fromStringToAction(value: String?): Action? =
        value?.let { json ->
            runCatching {
                // The JSON is parsed into a JsonObject rather than an Action so that the type
                // string can choose the subtype. Any exception here, including asString or asInt
                // on a key stored as JSON null, is caught by runCatching and gives a null Action.
                val jsonObject = gson.fromJson(json, JsonObject::class.java)
                when (jsonObject.get("type")?.asString) {
                    // This is a non-local return that exits fromStringToAction itself with null
                    // when the object has no "type" key.
                    null -> return null
                    "PHOTO_TAKEN" -> Action.PhotoTaken(
                        type = ActionType.PHOTO_TAKEN,
                        libraryItemId = jsonObject.get("libraryItemId")?.asString,
                        workOrder = jsonObject.get("workOrder")?.asString,
                        name = jsonObject.get("name")?.asString,
                        photoIndex = jsonObject.get("photoIndex")?.asInt,
                        poleId = jsonObject.get("poleId")?.asString,
                        assetId = jsonObject.get("assetId")?.asString,
                        lens = jsonObject.get("lens")?.asString
                    )

                    "VIDEO_STARTED" -> Action.ActionWithoutParams(ActionType.VIDEO_STARTED)
                    "VIDEO_STOPPED" -> Action.ActionWithoutParams(ActionType.VIDEO_STOPPED)
                    "WAYPOINT_REACHED" -> Action.WaypointReached(
                        type = ActionType.WAYPOINT_REACHED,
                        waypointIndex = jsonObject.get("waypointIndex")?.asInt,
                        workOrder = jsonObject.get("workOrder")?.asString,
                        poleId = jsonObject.get("poleId")?.asString,
                        assetId = jsonObject.get("assetId")?.asString,
                    )

                    "GEOFENCE_RTH_CANCELED" -> Action.ActionWithoutParams(ActionType.GEOFENCE_RTH_CANCELED)

                    else -> null
                }
            }.getOrNull()
        }

    /**
     * The when has no else branch, so a new Action subtype will not compile until it gets a branch
     * here. For ActionWithoutParams only the type name is written. If its type is not one of the
     * three handled above, it reads back as null. If it is PHOTO_TAKEN or WAYPOINT_REACHED, it
     * reads back as that subtype with every field null.
     */
    @TypeConverter
    fun fromActionToString(value: Action?): String? =
        value?.let { action: Action ->
            when (action) {
                is Action.ActionWithoutParams -> gson.toJson(
                    mapOf(
                        "type" to action.type.name
                    )
                )

                is Action.PhotoTaken -> gson.toJson(
                    mapOf(
                        "libraryItemId" to action.libraryItemId,
                        "type" to action.type.name,
                        "name" to action.name,
                        "photoIndex" to action.photoIndex,
                        "workOrder" to action.workOrder,
                        "poleId" to action.poleId,
                        "assetId" to action.assetId,
                        "lens" to action.lens
                    )
                )

                is Action.WaypointReached -> gson.toJson(
                    mapOf(
                        "type" to action.type.name,
                        "waypointIndex" to action.waypointIndex,
                        "workOrder" to action.workOrder,
                        "poleId" to action.poleId,
                        "assetId" to action.assetId
                    )
                )
            }
        }
}
