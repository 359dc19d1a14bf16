/*
 * Receives the updated turbine inspection config after each blade or side click.
 */
package com.dorsalix.icarus.ui_common

import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig

interface TurbineConfigCallback {

    fun onConfigChange(config: TurbineInspectionConfig)
}
