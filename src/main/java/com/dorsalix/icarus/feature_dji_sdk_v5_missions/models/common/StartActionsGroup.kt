/*
 * Holds the actions of a start action group; a null list means no actions.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

data class StartActionsGroup(
    val actions: List<Action>? = null
)
