package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.rest.Mission

/**
 * Sealed, so a `when` over these events can be exhaustive without an else branch; adding a subtype
 * breaks every such `when` until it handles it.
 */
sealed class AutoflyEvent {

    data class MissionSelected(val mission: Mission?) : AutoflyEvent()
    data class MissionSelectedRemotely(val missionId: String?) : AutoflyEvent()
    data class MissionResumed(val mission: Mission?) : AutoflyEvent()
    data class MissionUploadFailed(val missionId: String?, val error: String?) : AutoflyEvent()
    data class MissionStartCanceled(val missionId: String?) : AutoflyEvent()
    data class MissionStarted(val mission: Mission?) : AutoflyEvent()
    /**
     * Only startOption is required; every other field may be null.
     */
    data class MissionStartRequested(
        val missionId: String?,
        val missionType: String?,
        val startOption: String,
        val isReversed: Boolean?
    ) : AutoflyEvent()

    data class PoiLockToggled(val lockType: String, val enabled: Boolean) : AutoflyEvent()
    /**
     * Events without a payload are singletons, so they compare by identity.
     */
    object StartDroneCalibration : AutoflyEvent()
    object SubscribeToCurrentMission : AutoflyEvent()

    data class NewImageTaken(val metadata: AutoflyMediaMetadata?) : AutoflyEvent()

    object Connected : AutoflyEvent()

    object StartMediaPreview : AutoflyEvent()
    object StopMediaPreview : AutoflyEvent()

    data class OverlayGuidesToggled(val enabled: Boolean) : AutoflyEvent()

    data class OverlayGuidesConfigured(val setting: String, val value: String?) :
        AutoflyEvent()

    data class PhysicalButtonPressed(val button: AutoflyRCButtonEvent) : AutoflyEvent()
    data class PhysicalButtonReleased(val button: AutoflyRCButtonEvent) : AutoflyEvent()

}
