package com.dorsalix.icarus.core_models.local

// Nested event types for freemium gating, geofencing, go-home and landing,
// the left panel, LRF readings and map actions.
sealed class AutoflyEvent {

    // =========================================================================
    // FREEMIUM GATING
    // =========================================================================

    data class FreemiumGateShown(val dialogType: String) : AutoflyEvent()

    // =========================================================================
    // GOHOME / LANDING LIFECYCLE
    // =========================================================================

    data class GoHomeStarted(val initiatedBy: String) : AutoflyEvent()

    // =========================================================================
    // GEOFENCE RTH
    // =========================================================================

    object GeofenceViolation : AutoflyEvent()

    object GeofenceRTHCanceled : AutoflyEvent()

    /**
     * minHeight is nullable, so this event can be raised without a known minimum height, and
     * consumers must handle null.
     */
    data class GeofenceDynamicDescentBlocked(val minHeight: Double?) : AutoflyEvent()

    data class IotCommandExecutionError(val command: String) : AutoflyEvent()

    object Land : AutoflyEvent()

    data class LandingStarted(val initiatedBy: String) : AutoflyEvent()

    // =========================================================================
    // LEFT PANEL
    // =========================================================================

    data class LeftPanelButtonTapped(
        val buttonId: String,
        val wasEnabled: Boolean?,
        val wasActive: Boolean?
    ) : AutoflyEvent()

    data class LeftPanelExplainerOpened(val buttonId: String, val trigger: String) : AutoflyEvent()

    data class LrfReadingAbnormal(val state: String, val workMode: String?) : AutoflyEvent()

    /**
     * distanceM and hasTargetLocation are independent, so a pin may report a target location with
     * no distance.
     */
    data class LrfTargetPinned(val distanceM: Double?, val hasTargetLocation: Boolean) : AutoflyEvent()

    object MapCustomLayerDeleted : AutoflyEvent()

    // =========================================================================
    // MAP SCREEN / CUSTOM LAYER
    // =========================================================================

    data class MapCustomLayerSaved(val markerCount: Int?) : AutoflyEvent()

    /**
     * As an object this is one shared instance, so any consumer that drops equal consecutive
     * values would merge repeated fullscreen entries into one.
     */
    object MapFullscreenEntered : AutoflyEvent()

    object MapFullscreenExited : AutoflyEvent()

    data class MapHomePointSet(val source: String) : AutoflyEvent()

    /**
     * value may be null, so a change can be recorded with only the setting name.
     */
    data class MapSettingChanged(val setting: String, val value: String?) : AutoflyEvent()
}
