/*
 * Closed set of flight-record actions; the photo and waypoint variants carry an overridable type
 * plus optional identifiers, all defaulting to null.
 */
package com.dorsalix.icarus.core_models.local.flight_record

sealed class Action {
    /**
     * Covers action types that carry no extra data; the type must always be passed because it has
     * no default.
     */
    data class ActionWithoutParams(
        val type: ActionType
    ) : Action()

    data class PhotoTaken(
        val type: ActionType = ActionType.PHOTO_TAKEN,
        val name: String? = null,
        val libraryItemId: String? = null,
        val photoIndex: Int? = null,
        val workOrder: String? = null,
        val poleId: String? = null,
        val assetId: String? = null,
        val lens: String? = null,
    ) : Action()

    data class WaypointReached(
        val type: ActionType = ActionType.WAYPOINT_REACHED,
        val waypointIndex: Int? = null,
        val workOrder: String? = null,
        val poleId: String? = null,
        val assetId: String? = null,
    ) : Action()
}
