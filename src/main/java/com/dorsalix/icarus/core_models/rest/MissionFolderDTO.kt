/*
 * Mission folder summary; all fields default to null, and only route is reassignable.
 */
package com.dorsalix.icarus.core_models.rest

data class MissionFolderDTO(
    val autoFlightSpeed: Float? = null,
    val distance: Float? = null,
    val duration: Float? = null,
    val startActionGroup: List<MissionActionWithParam>? = null,
    var route: List<MissionPoint>? = null,
)
