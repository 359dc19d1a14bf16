/*
 * Extra data a button can carry in LeftPanelButtonModel.param, which is null by default.
 */
package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.AutoflyIntelligentMissionWithTargets

sealed class LeftPanelButtonParam {

    /**
     * Wraps a mission together with its targets.
     */
    data class IntelligentFlight(
        val modeWithTargets: AutoflyIntelligentMissionWithTargets,
    ) : LeftPanelButtonParam()
}
