/*
 * Defines the closed set of events for the autofly screen, grouped under sealed sub-interfaces for
 * feedback, confirmation, left panel actions and layout changes. Because every level is sealed, a
 * when over these types can be exhaustive, so a new case must be handled wherever such a when
 * exists. Cases that need data carry the widget state to show, and the others are singletons.
 */
package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.AirSenseWidgetState
import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.core_models.local.CameraAlert
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState

sealed interface AutoflyScreenEvent {
    sealed interface Feedback : AutoflyScreenEvent {
        data class ToastText(val text: String) : Feedback
        data class ToastRes(val resId: Int) : Feedback
    }

    sealed interface Confirm : AutoflyScreenEvent {
        data class Show(val message: ConfirmMessage) : Confirm
        /**
         * Carries no data, so every Dismiss is the same instance and compares equal.
         */
        data object Dismiss : Confirm
    }

    sealed interface LeftPanel : AutoflyScreenEvent {
        data object ToggleMegaphone : LeftPanel
        data object ShowCustomCommentInput : LeftPanel
        data object ShowContinueTask : LeftPanel
    }

    sealed interface Layout : AutoflyScreenEvent {
        data class ShowAirSenseInfo(val state: AirSenseWidgetState) : Layout
        /**
         * Bundles battery state with the remaining flight time, so one event carries both values.
         */
        data class ShowBatteryInfo(
            val state: BatteryWidgetState,
            val remainingFlightTime: RemainingFlightTimeState
        ) : Layout

        data object ShowDeviceHealthMessages : Layout
        object ShowCameraSettingsPopup : Layout

        data object ExitFullscreen : Layout
        data class ShowCaptureWarning(val state: CameraAlert) : Layout

        data class ShowGpsSignalInfo(val state: GpsWidgetState) : Layout
        data class ShowIotInfo(val state: IotState) : Layout

        data object BackPressed : Layout
    }
}
