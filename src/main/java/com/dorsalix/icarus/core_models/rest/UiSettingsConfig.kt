/*
 * Holds one set of screen UI settings whose fields may all be null, and turns it into an
 * AutoflyScreenUIState by putting a default in place of each null. It can also check whether a
 * given state differs from these settings. The two methods cover the same fourteen screen
 * settings.
 */
package com.dorsalix.icarus.core_models.rest

import com.dorsalix.icarus.core_models.local.AutoflyScreenUIState
import com.dorsalix.icarus.core_models.local.StreetViewUISettings

/**
 * Every field is nullable even though each has a default, so a null only appears when one is
 * passed in explicitly. The two map zoom values start from CloudConfig constants.
 * isMapAutoZoomEnable, mapAutoZoomDelaySec and mapMaxZoom are not read by either method.
 */
data class UiSettingsConfig(
    val isAttitudeWidgetOn: Boolean? = false,
    val isDJITelemetryWidgetOn: Boolean? = false,
    val isAutoAtlasMenuOpen: Boolean? = false,
    val isTelemetryOnMapFullscreen: Boolean? = false,
    val isFullscreenBtnOn: Boolean? = false,
    val isTopPanelOnFullscreenVisible: Boolean? = true,
    val isArHomeIndicatorVisible: Boolean? = false,
    val isMapAutoZoomEnable: Boolean? = true,
    val mapAutoZoomDelaySec: Int? = CloudConfig.DEFAULT_MAP_AUTO_ZOOM_DELAY_IN_SECONDS,
    val mapMaxZoom: Int? = CloudConfig.DEFAULT_MAP_MAX_ZOOM_LEVEL,
    val isMinimiseMissionViewOnExecutingOn: Boolean? = true,
    val isRcToDroneDistanceOn: Boolean? = true,
    val isCustomMessageButtonVisible: Boolean? = true,
    val isFocusExposurePanelVisible: Boolean? = true,
    val isAutoShowGridOverlayOnSISelection: Boolean? = false,
    val isShowButtonsLabelsInMainScreen: Boolean? = true,
    val streetViewSettings: StreetViewUISettings? = StreetViewUISettings()
) {

    /**
     * Each null becomes the same value as that field's constructor default. For example, a null
     * isTopPanelOnFullscreenVisible gives showTopPanelOnFullscreen = true, and a null
     * isAttitudeWidgetOn gives primaryFlightDisplayVisible = false. A null streetViewSettings
     * becomes a fresh StreetViewUISettings().
     */
    fun toUiState() = AutoflyScreenUIState(
        fullscreenButtonVisible = isFullscreenBtnOn ?: false,
        showTopPanelOnFullscreen = isTopPanelOnFullscreenVisible ?: true,
        homeIndicatorVisible = isArHomeIndicatorVisible ?: false,
        reduceMissionViewWidthWhenExecuting = isMinimiseMissionViewOnExecutingOn ?: true,
        lateralRcDroneDistanceEnable = isRcToDroneDistanceOn ?: true,
        customMessageButtonVisible = isCustomMessageButtonVisible ?: true,
        primaryFlightDisplayVisible = isAttitudeWidgetOn ?: false,
        focusExposurePanelVisible = isFocusExposurePanelVisible ?: true,
        usingDjiTelemetryWidget = isDJITelemetryWidgetOn ?: false,
        autoShowingAtlasLayersMenu = isAutoAtlasMenuOpen ?: false,
        showTelemetryInMapFullscreen = isTelemetryOnMapFullscreen ?: false,
        isAutoShowGridOverlayOnSISelection = isAutoShowGridOverlayOnSISelection ?: false,
        showButtonsLabelsInMainScreen = isShowButtonsLabelsInMainScreen ?: true,
        streetViewState = streetViewSettings ?: StreetViewUISettings()
    )

    /**
     * Returns true at the first pair that is not equal, and false only when all fourteen pairs
     * match. Each setting is compared as stored, with no defaults filled in. The street view pair
     * is compared with equals.
     */
    fun isDiff(autoflyScreenUIState: AutoflyScreenUIState) =
        autoflyScreenUIState.fullscreenButtonVisible != isFullscreenBtnOn
                || autoflyScreenUIState.showTopPanelOnFullscreen != isTopPanelOnFullscreenVisible
                || autoflyScreenUIState.homeIndicatorVisible != isArHomeIndicatorVisible
                || autoflyScreenUIState.reduceMissionViewWidthWhenExecuting != isMinimiseMissionViewOnExecutingOn
                || autoflyScreenUIState.lateralRcDroneDistanceEnable != isRcToDroneDistanceOn
                || autoflyScreenUIState.usingDjiTelemetryWidget != isDJITelemetryWidgetOn
                || autoflyScreenUIState.autoShowingAtlasLayersMenu != isAutoAtlasMenuOpen
                || autoflyScreenUIState.showTelemetryInMapFullscreen != isTelemetryOnMapFullscreen
                || autoflyScreenUIState.customMessageButtonVisible != isCustomMessageButtonVisible
                || autoflyScreenUIState.primaryFlightDisplayVisible != isAttitudeWidgetOn
                || autoflyScreenUIState.focusExposurePanelVisible != isFocusExposurePanelVisible
                || autoflyScreenUIState.isAutoShowGridOverlayOnSISelection != isAutoShowGridOverlayOnSISelection
                || autoflyScreenUIState.showButtonsLabelsInMainScreen != isShowButtonsLabelsInMainScreen
                || autoflyScreenUIState.streetViewState != streetViewSettings
}
