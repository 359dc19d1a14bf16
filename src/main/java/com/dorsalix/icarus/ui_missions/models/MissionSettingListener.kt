/*
 * Declares a config-change callback that returns a mission config to its caller.
 */
package com.dorsalix.icarus.ui_missions.models

import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig

interface MissionSettingListener {
    fun onConfigChanged(missionConfig: LocalMissionConfig): LocalMissionConfig
}
