package com.dorsalix.icarus.core_models.local

/**
 * Sealed, so an exhaustive `when` over these events must handle every subclass; adding one breaks
 * such matches.
 */
sealed class AutoflyEvent {
    /**
     * Payload-free events are singletons.
     */
    object ChatOpened : AutoflyEvent()
    data class DeviceFlightScreenEntered(val droneModel: String?) : AutoflyEvent()
    data class DroneConnected(val droneModel: String?) : AutoflyEvent()
    data class DroneDisconnected(val sessionSeconds: Long?) : AutoflyEvent()
    object FlightLandingCanceled : AutoflyEvent()
    data class CameraSettingChanged(val setting: String, val value: String?) : AutoflyEvent()
    object CameraSettingsPanelOpened : AutoflyEvent()
    /**
     * previousLens and source default to null, so callers that know only the new lens can still
     * emit this.
     */
    data class CameraLensSwapped(val newLens: String, val previousLens: String? = null, val source: String? = null) : AutoflyEvent()
    data class CameraModeSwitched(val toMode: String) : AutoflyEvent()
    data class CameraTapFocusUsed(val tapCount: Int) : AutoflyEvent()
    data class CameraManualFocusAdjusted(val percent: Int) : AutoflyEvent()
    data class CameraZoomChanged(val ratio: Float, val method: String) : AutoflyEvent()
    data class CameraPhotoCaptured(val cameraMode: String?, val lens: String?) : AutoflyEvent()
    data class CameraVideoRecordingStarted(val lens: String?) : AutoflyEvent()
    data class CameraVideoRecordingStopped(val lens: String?) : AutoflyEvent()

    data class FetchingStatusChange(val endpoint: FetchingStatus) : AutoflyEvent()
}
