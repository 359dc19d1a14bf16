package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_sdk_architecture.AutoflyShootPhotoVideoManager
import timber.log.Timber

/**
 * Switches the camera to photo mode, re-enables all storage lenses, applies the configured survey
 * exposure, focuses and then shoots the survey photo. A failed mode switch is only logged.
 */
internal suspend fun ConductorAutopilotExecutorImpl.prepareCameraForSurvey(manager: AutoflyShootPhotoVideoManager) {
    // A failed switch does not abort: the lens, exposure and focus steps and the shot still run.
    manager.setCameraModeSuspend(AutoflyCameraMode.SHOOT_PHOTO).onFailure {
        Timber.tag("ConductorAutopilot").w(it, "could not switch the camera to photo mode")
    }
    enableAllStorageLenses(manager)
    // Apply the survey exposure, then focus.
    val controller = focusController
    // With no focus controller, exposure is left as is, but focusing and the shot still happen.
    if (controller != null) {
        controller.applySurveyExposure(config.surveyExposureEv)
    }
    applyFocus()
    shootSurveyPhoto()
}
