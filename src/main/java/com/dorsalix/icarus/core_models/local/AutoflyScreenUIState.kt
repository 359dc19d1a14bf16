/*
 * Immutable set of on-screen display switches for the main flight screen, with street view
 * settings nested as their own value object. Each flag starts at its declared default.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Being a data class, callers change one switch with copy(), which leaves every other field as it
 * was. equals() compares all fields, so two instances match only when every setting matches.
 */
data class AutoflyScreenUIState(
    val fullscreenButtonVisible: Boolean = false,
    val showTopPanelOnFullscreen: Boolean = true,
    val homeIndicatorVisible: Boolean = false,
    val homeIndicatorVerticalAxisEnable: Boolean = true,
    val reduceMissionViewWidthWhenExecuting: Boolean = true,
    val lateralRcDroneDistanceEnable: Boolean = true,
    val customMessageButtonVisible: Boolean = true,
    val primaryFlightDisplayVisible: Boolean = false,
    val focusExposurePanelVisible: Boolean = true,
    val usingDjiTelemetryWidget: Boolean = false,
    val autoShowingAtlasLayersMenu: Boolean = false,
    val showTelemetryInMapFullscreen: Boolean = false,
    val isAutoShowGridOverlayOnSISelection: Boolean = false,
    val streetViewState: StreetViewUISettings = StreetViewUISettings(),
    val showButtonsLabelsInMainScreen: Boolean = true,
)
