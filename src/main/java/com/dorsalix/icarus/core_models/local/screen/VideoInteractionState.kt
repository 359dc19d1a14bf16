package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import com.dorsalix.icarus.core_models.local.AutoflyThermalRegion

// UI state for the live-view layer: which buttons are active/highlighted
// and what value they show.
data class VideoInteractionState(
    // False ⇒ interaction disabled.
    val isInteractionEnabled: Boolean = true,

    // --- Focus button ---
    val focusMode: AutoflyFocusMode = AutoflyFocusMode.UNKNOWN,

    // --- Exposure lock button ---
    val isAeLocked: Boolean = false,

    // --- Exposure (EV) button -----------------------------------------------
    // Index-based so the current step is identified even when two steps
    // share a label.
    val evLabels: List<String> = emptyList(),
    val currentEvIndex: Int = -1,

    // --- Zoom slider ---------------------------------------------------------
    val zoomMin: Float = 1f,
    val zoomMax: Float = 1f,
    val currentZoom: Float = 1f,

    // --- Gimbal yaw ----------------------------------------------------------
    val canRotateGimbalYaw: Boolean = false,

    // --- Frame geometry for tap → percent mapping (null until known) --------
    val frameWidth: Int? = null,
    val frameHeight: Int? = null,
    // Source content aspect ratio; 16:9 default.
    val frameAspectRatio: Double = 16.0 / 9.0,

    // True while the active lens is the thermal one.
    val isThermalLens: Boolean = false,

    // Picture-in-picture active.
    val isPip: Boolean = false,

    // Unit preference for the temperature overlay.
    val isMetric: Boolean = true,

    // --- Thermal spot measurement --------------------------------------------
    val thermalSpotTemperatureC: Double? = null,
    val thermalRegion: AutoflyThermalRegion? = null,

    // User-tunable overlay settings.
    val overlaySettings: AutoflyOverlaySettings = AutoflyOverlaySettings(),

    // Conductor track overlay — null ⇒ no track.
    val conductorTrack: ConductorTrackState? = null,

    // A conductor flight is running.
    val conductorActive: Boolean = false,

    // Aircraft link lost; the video surface gets a cover overlay.
    val isAircraftDisconnected: Boolean = false,

    // App is in media mode. Same cover overlay as [isAircraftDisconnected],
    // different copy — see [getVideoCover].
    val isInMediaMode: Boolean = false,
) {
    // True when the current EV index points into a non-empty label list.
    val isEvAvailable: Boolean get() = evLabels.isNotEmpty() && currentEvIndex in evLabels.indices

    // Which (if any) message the cover overlay should render; a disconnect
    // takes priority over media mode.
    fun getVideoCover(): VideoCover = when {
        // Both flags can be true at once. This branch has to stay first, or a lost link would show
        // the media-mode copy.
        isAircraftDisconnected -> VideoCover.DISCONNECTED
        // Reached only while the aircraft link is up. NONE results only when neither flag is set.
        isInMediaMode -> VideoCover.MEDIA_MODE
        else -> VideoCover.NONE
    }
}
