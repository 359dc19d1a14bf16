package com.dorsalix.icarus.core_models.local

/**
 * Autonomous sensing info.
 */
public data class AutoflyAutoSensingInfo(
    val supportedMissions: Set<AutoflyMissionType> = emptySet(),
    val isAutoSensingActive: Boolean = false,
    val autoSensingTargets: List<AutoflyAutoSensingTarget> = emptyList(),
)
