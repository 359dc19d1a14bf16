/*
 * Holds the current turbine inspection config and keeps a StateFlow and the mission UI state in
 * step with it. Every assignment goes through the private setter, so resetConfig and
 * onConfigChanged both push the new value to configFlow and uiManager.uiState. onInspectionStarted
 * then snapshots the current config into executedConfigs.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission.turbine_config

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.mission.ExecutedTurbineConfig
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class TurbineConfigManager(
    private val uiManager: AutoflyMissionUIManager
): BaseManager() {

    /**
     * Only later assignments publish through this setter; the starting value reaches configFlow as
     * the MutableStateFlow's constructor argument below.
     */
    var config: TurbineInspectionConfig = TurbineInspectionConfig()
        private set(v) {
            field = v
            _configFlow.update { v }
            uiManager.uiState = uiManager.uiState.copy(turbineInspectionConfig = v)
        }

    private val _configFlow = MutableStateFlow(config)
    val configFlow: StateFlow<TurbineInspectionConfig> = _configFlow.asStateFlow()

    var executedConfigs: MutableList<ExecutedTurbineConfig> = mutableListOf()

    fun resetConfig() {
        config = TurbineInspectionConfig()
    }

    fun onConfigChanged(config: TurbineInspectionConfig) {
        this.config = config.copy()
    }

    fun onInspectionStarted(jobId: String? = null, taskId: String? = null, missionId: String? = null) {
        config.copy().let {
            // Nothing is recorded unless all three ids are given and the config has both a side
            // and a blade selected.
            if (jobId == null || taskId == null || missionId == null || it.selectedSide == null || it.selectedBlade == null) return
            val executedConfig = ExecutedTurbineConfig(
                jobId = jobId,
                flightPathId = taskId,
                missionId = missionId,
                config = it
            )
            // Duplicates are decided by ExecutedTurbineConfig's equals, so the same job, path,
            // mission and config are stored once.
            if (executedConfigs.contains(executedConfig)) return
            executedConfigs.add(executedConfig)
        }
    }
}
