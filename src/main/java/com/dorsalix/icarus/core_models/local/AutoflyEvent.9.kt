package com.dorsalix.icarus.core_models.local

/**
 * Sealed, so every subtype lives in this file and a `when` over it can be exhaustive; adding a
 * case makes each exhaustive `when` stop compiling until it handles the new one.
 */
sealed class AutoflyEvent {
    object SignedIn : AutoflyEvent()
    object SignedOut : AutoflyEvent()

    data class RemoteSessionRequested(
        val remoteAccessLevel: String,
    ) : AutoflyEvent()

    data class RemoteSessionEnded(
        val durationSeconds: Int,
    ) : AutoflyEvent()

    data class RtkPositioningUsed(
        val droneModel: String?,
    ) : AutoflyEvent()

    data class PoiMissionStarted(
        val source: String,
        val circleRadius: Double?,
        val targetSpeed: Double?,
    ) : AutoflyEvent()

    /**
     * Only stoppedManually is required; the other three fields may be null, so consumers must
     * handle their absence.
     */
    data class PoiMissionStopped(
        val durationSeconds: Long?,
        val stoppedManually: Boolean,
        val wasSpeedLocked: Boolean?,
        val wasPitchLocked: Boolean?,
    ) : AutoflyEvent()

    data class PoiPinSet(
        val source: String
    ) : AutoflyEvent()

    object ScreenShareLinkShared : AutoflyEvent()
    object ScreenShareTagAssignFailed : AutoflyEvent()

    data class ScreenShareStartRequested(
        val hasIncidentId: Boolean,
        val incidentIdSource: String,
        val dateEdited: Boolean,
        val flagEnabled: Boolean,
    ) : AutoflyEvent()

    data class ScreenShareAudioToggled(val enabled: Boolean) : AutoflyEvent()

    data class ScreenShareIncidentIdEntered(
        val isComplete: Boolean,
        val usedRecentTag: Boolean,
        val dateEdited: Boolean,
    ) : AutoflyEvent()

    data class RtkSettingsChanged(val enabled: Boolean) : AutoflyEvent()

    object SDCardMountEvent : AutoflyEvent()
}
