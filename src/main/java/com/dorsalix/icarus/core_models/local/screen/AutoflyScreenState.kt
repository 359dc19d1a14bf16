/*
 * Holds the whole Autofly screen state as one immutable value that groups thirteen sub-states.
 * Each sub-state defaults to its own no-argument constructor, except layout, which starts at
 * LayoutState.Normal.
 */
package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.CameraPanelState
import com.dorsalix.icarus.core_models.local.FocalZoomState
import com.dorsalix.icarus.core_models.local.TopPanelState

/**
 * To change one panel, call copy(...) with only that field, which keeps the other twelve fields as
 * they are. Equality compares all thirteen fields.
 */
data class AutoflyScreenState(
    val topPanel: TopPanelState = TopPanelState(),
    val rightPanelState: CameraPanelState = CameraPanelState(),
    val missionPanel: MissionPanelState = MissionPanelState(),
    val layout: LayoutState = LayoutState.Normal,
    val fullscreen: FullscreenState = FullscreenState(),
    val overlays: OverlaysState = OverlaysState(),
    val video: VideoInteractionState = VideoInteractionState(),
    val topRight: TopRightPanelState = TopRightPanelState(),
    val zoom: FocalZoomState = FocalZoomState(),
    val thermalPalette: ThermalPaletteState = ThermalPaletteState(),
    val overlayMenu: OverlayMenuState = OverlayMenuState(),
    val leftPanel: LeftPanelState = LeftPanelState(),
    val conductorAutopilot: ConductorAutopilotState = ConductorAutopilotState(),
)
