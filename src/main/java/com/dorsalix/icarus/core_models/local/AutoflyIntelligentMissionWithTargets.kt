/*
 * Pairs one mission type with the set of target types it accepts.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyIntelligentMissionWithTargets(
    val missionType: AutoflyMissionType,
    val targetTypes: Set<AutoflyTargetType>,
)
