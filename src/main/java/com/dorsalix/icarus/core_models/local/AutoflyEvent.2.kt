package com.dorsalix.icarus.core_models.local

/**
 * Sealed, so every subtype lives in this file, and an exhaustive when over AutoflyEvent stops
 * compiling after a new event is added until that case is handled.
 */
sealed class AutoflyEvent {

    // Atlas
    data class AtlasLayerToggled(val enabled: Boolean) : AutoflyEvent()

    // Auth
    object AuthPasswordResetRequested : AutoflyEvent()
    /**
     * Events with no payload are objects, so each is a single shared instance.
     */
    object AuthSignUpOpened          : AutoflyEvent()
    data class AuthSignInFailed(val errorType: String) : AutoflyEvent()

    // Auto-sensing
    data class AutoSensingTargetSelected(val subjectType: String?, val missionType: String, val targetIndex: Int, val targetCount: Int) : AutoflyEvent()
    data class AutoSensingToggled(val enabled: Boolean) : AutoflyEvent()

    // AWS Credentials
    data class AwsCredentialRefreshFailed(val context: String) : AutoflyEvent()

    // Camera
    data class CameraCviLensReset(val reason: String) : AutoflyEvent()
    data class CameraCviLensToggled(val lens: String, val enabled: Boolean, val selectedCount: Int?) : AutoflyEvent()
    data class CameraCviPanelOpened(val currentLens: String?, val currentLensNotCaptured: Boolean) : AutoflyEvent()

    data class CameraExposureModeChanged(val mode: String) : AutoflyEvent()
    data class CameraExposureValueChanged(val parameter: String, val valueLabel: String?, val exposureMode: String?) : AutoflyEvent()
    data class CameraAeLockToggled(val locked: Boolean) : AutoflyEvent()
    data class CameraFocusModeChanged(val mode: String, val afcSupported: Boolean?) : AutoflyEvent()
}
