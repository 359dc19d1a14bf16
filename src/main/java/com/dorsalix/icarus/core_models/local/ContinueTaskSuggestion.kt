package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite

//this is for continuing task feature.
data class ContinueTaskSuggestion(
    val needShowPopup : Boolean,
    val task : FlightTaskLite,
)
