/*
 * Declares the callbacks a mission details screen raises: turbine config, custom message and
 * auto-close changes, route reversal, config editing, starting and confirming a start, favourites
 * and errors.
 */
package com.dorsalix.icarus.ui_missions.models

import com.dorsalix.icarus.core_models.local.mission.MissionStartOption
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig

interface MissionDetailsListener {
    fun onTurbineConfigChange(config: TurbineInspectionConfig)
    /**
     * The message defaults to null, so callers may invoke this with no argument.
     */
    fun onCustomMessageChange(message: String? = null)
    fun onAutoCloseMissionViewChange(enabled: Boolean)
    fun onReverseRouteClick()
    fun onConfirmInteraction()
    fun onEditConfigClick()
    fun onStartMissionClick(startOption: MissionStartOption)
    fun onStartMissionConfirmed()
    fun onFavoriteToggle(id: String)
    fun onError(message: String)
}
