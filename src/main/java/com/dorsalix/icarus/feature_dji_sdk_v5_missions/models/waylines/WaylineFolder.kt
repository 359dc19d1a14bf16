/*
 * Describes one KML Folder of a wayline: its identifiers, optional distance and duration, height
 * mode, speed, placemarks and optional start actions.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ExecuteHeightMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.StartActionsGroup

/**
 * Only placemarks lacks a default, and the parser starts from an empty list and fills it in last.
 */
data class WaylineFolder(
            val templateId: Int = 0,
            val waylineId: Int = 0,
            val distance: Double? = null,
            val duration: Double? = null,
            val executeHeightMode: ExecuteHeightMode = ExecuteHeightMode.RELATIVE_TO_START_POINT,
            val autoFlightSpeed: Float = DEFAULT_AUTO_FLIGHT_SPEED,
            val placemarks: List<WaylinePlacemark>,
            val startActionGroup: StartActionsGroup? = null
)
