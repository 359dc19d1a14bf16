/*
 * Holds one team ID with its list of mission IDs.
 */
package com.dorsalix.icarus.core_models.local.mission

data class FavoriteSIMissions(val teamId: String, val missionIds: List<String>)
