/*
 * Immutable intelligent-flight snapshot whose defaults mean no supported missions and no active
 * mode; updates go through copy().
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyIntelligentFlightState(
    val supportedMissions: Set<AutoflyIntelligentMissionWithTargets> = emptySet(),
    val isAutoSensingActive: Boolean = false,
    val autoSensingTargets: List<AutoflyAutoSensingTarget> = emptyList(),
    val activeMode: AutoflyMissionType? = null,
    val pins: AutoflyPinState = AutoflyPinState(),
    val poi: AutoflyPOIState = AutoflyPOIState(),
    val spotlight: AutoflySpotlightState = AutoflySpotlightState(),
) {
    /**
     * Keeps the mission types whose targets include targetType; repeated types collapse into one,
     * and no match yields an empty set.
     */
    fun modesSupportingTarget(targetType: AutoflyTargetType): Set<AutoflyMissionType> =
        supportedMissions
            .filter { targetType in it.targetTypes }
            .map { it.missionType }
            .toSet()
}
